/*
 * Wraps a TextTrackCueBridge as a TextTrackCueImpl. The cue starts with the bridge's id, uid,
 * start and end times, plus the bridge content parsed as JSON. It then registers itself as the
 * bridge's events listener, so enter, exit and update events from the bridge drive the cue. Times
 * applied to the cue are written back to the bridge.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.TextTrackCueImpl
import org.json.JSONException
import org.json.JSONObject

open class BridgeCue internal constructor(
    private val textTrackCueBridge: TextTrackCueBridge
) : TextTrackCueImpl(
    textTrackCueBridge.id,
    textTrackCueBridge.uid,
    textTrackCueBridge.startTime,
    textTrackCueBridge.endTime,
    parseContent(textTrackCueBridge)
), TextTrackCueBridge.EventsListener {

    init {
        // Set during construction, so bridge events reach this cue from then on.
        textTrackCueBridge.eventsListener = this
    }

    override fun applyTimes(startTime: Double, endTime: Double) {
        super.applyTimes(startTime, endTime)
        // Keep the cue's times in the bridge in sync
        textTrackCueBridge.startTime = startTime
        textTrackCueBridge.endTime = endTime
    }

    override fun onEnterEvent(bridge: TextTrackCueBridge) {
        enter()
    }

    override fun onExitEvent(bridge: TextTrackCueBridge) {
        exit()
    }

    override fun onUpdateEvent(bridge: TextTrackCueBridge) {
        // The new times are read from the bridge that raised the event.
        update(bridge.startTime, bridge.endTime)
    }

    companion object {
        /**
         * Returns null instead of throwing when the content is not valid JSON, so a malformed
         * payload still yields a cue, just without content.
         */
        fun parseContent(bridge: TextTrackCueBridge): JSONObject? {
            return try {
                JSONObject(bridge.content)
            } catch (e: JSONException) {
                null
            }
        }
    }

}
