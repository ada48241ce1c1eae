package com.valsafen.android.api.player.track.texttrack.cue

import org.json.JSONObject

/**
 * A cue of a text track: its id, times in seconds and content.
 */
interface TextTrackCue {
    val id: String
    val uid: Long
    val content: JSONObject?

    fun getStartTime(): Double

    fun setStartTime(startTime: Double)

    fun getEndTime(): Double

    fun setEndTime(endTime: Double)
}
