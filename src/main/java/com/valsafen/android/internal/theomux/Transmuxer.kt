/*
 * Lazily built singleton whose single construction loads the theomux native library before either
 * external conversion from Input to Output can run.
 */
package com.valsafen.android.internal.theomux

class Transmuxer private constructor () {

    companion object {
        @JvmStatic
        fun instance() = _instance.value

        private val _instance = lazy {
            Transmuxer()
        }
    }

    init {
        System.loadLibrary("theomux")
    }

    external fun mpegtsToFmp4(input: Input): Output

    external fun rawAudioToFmp4(input: Input): Output
}
