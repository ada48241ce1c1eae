package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackType

/**
 * Tells the format of a text track file from its content.
 */
internal object TextTrackTypeDetector {
    fun getTextTrackTypeFromString(body: String): TextTrackType {
        // A WebVTT file starts with "WEBVTT", possibly after a byte order mark.
        return if (body.removePrefix("\uFEFF").startsWith("WEBVTT")) TextTrackType.WEBVTT else TextTrackType.NONE
    }
}
