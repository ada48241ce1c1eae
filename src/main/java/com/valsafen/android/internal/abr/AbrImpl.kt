package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.core.player.track.AbrControllerBridge

/**
 * The adaptive bitrate settings of the core engine.
 */
class AbrImpl(private val bridge: AbrControllerBridge) : Abr {
    var targetBuffer: Int
        get() = bridge.targetBuffer
        set(value) {
            bridge.targetBuffer = value
        }
}
