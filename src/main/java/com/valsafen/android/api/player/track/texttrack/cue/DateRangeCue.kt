package com.valsafen.android.api.player.track.texttrack.cue

import java.util.Date

/**
 * A cue from an HLS date range, with its dates, durations, SCTE-35 data and custom attributes.
 */
interface DateRangeCue : TextTrackCue {
    val attributeClass: String?
    val startDate: Date
    val endDate: Date?
    val duration: Double?
    val plannedDuration: Double?
    val isEndOnNext: Boolean
    val scte35Cmd: ByteArray?
    val scte35Out: ByteArray?
    val scte35In: ByteArray?
    val customAttributes: CustomAttributes

    interface CustomAttributes {
        fun asMap(): MutableMap<String, Any>

        fun getBytes(key: String): ByteArray?

        fun getDouble(key: String): Double?

        fun getString(key: String): String?
    }
}
