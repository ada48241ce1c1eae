/*
 * Holds separate video and audio init and media bytes as mutable fields that Java reads directly.
 */
package com.valsafen.android.internal.theomux

class OutputData(
    @JvmField
    var videoInit: ByteArray,
    @JvmField
    var audioInit: ByteArray,
    @JvmField
    var videoMedia: ByteArray,
    @JvmField
    var audioMedia: ByteArray,
)
