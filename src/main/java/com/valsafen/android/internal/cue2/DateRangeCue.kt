/*
 * Builds a date-range cue from a core-engine bridge. It turns the bridge's numeric start and end
 * dates into Date values, keeps a missing end date as null, and uses an empty map when there are
 * no custom attributes. It then sets itself as the bridge's events listener, so the engine's
 * enter, exit and update calls reach the cue. Times changed on the cue are written back to the
 * bridge.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.DateRangeCueImpl
import java.util.Date

/**
 * An HLS date-range cue from the core engine: its fields come from the bridge, and the engine's
 * enter, exit and update reach it like a BridgeCue's.
 */
internal class DateRangeCue(private val bridge: DateRangeCueBridge) : DateRangeCueImpl(
    bridge.id,
    bridge.uid,
    bridge.startTime,
    bridge.endTime,
    bridge.attributeClass,
    Date(bridge.startDate.toLong()),
    bridge.endDate?.let { Date(it.toLong()) },
    bridge.duration,
    bridge.plannedDuration,
    bridge.endOnNext,
    bridge.scte35Cmd,
    bridge.scte35Out,
    bridge.scte35In,
    CustomAttributesImpl(bridge.customAttributes ?: emptyMap()),
), TextTrackCueBridge.EventsListener {

    init {
        // Assigning the listener replaces any earlier one on this bridge, and doing it in init
        // means events reach the cue from construction on.
        bridge.eventsListener = this
    }

    override fun applyTimes(startTime: Double, endTime: Double) {
        super.applyTimes(startTime, endTime)
        // The bridge gets the same times, so the engine and the cue agree after a change.
        bridge.startTime = startTime
        bridge.endTime = endTime
    }

    override fun onEnterEvent(bridge: TextTrackCueBridge) {
        enter()
    }

    override fun onExitEvent(bridge: TextTrackCueBridge) {
        exit()
    }

    override fun onUpdateEvent(bridge: TextTrackCueBridge) {
        // The cast holds because this listener is set only on the date-range bridge passed to the
        // constructor.
        val dateRange = bridge as DateRangeCueBridge
        update(
            bridge.startTime,
            bridge.endTime,
            Date(dateRange.startDate.toLong()),
            dateRange.endDate?.let { Date(it.toLong()) },
            dateRange.duration,
            dateRange.plannedDuration,
        )
    }
}
