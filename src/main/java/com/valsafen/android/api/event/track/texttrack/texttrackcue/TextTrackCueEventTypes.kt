/*
 * Names the three events of a single cue, enter, exit and update, all typed with the wildcard
 * TextTrackCueEvent.
 */
package com.valsafen.android.api.event.track.texttrack.texttrackcue

import com.valsafen.android.api.event.EventType

/**
 * The types of a cue's events.
 */
object TextTrackCueEventTypes {
    @JvmField val ENTER = EventType<TextTrackCueEvent<*>>("enter")
    @JvmField val EXIT = EventType<TextTrackCueEvent<*>>("exit")
    @JvmField val UPDATE = EventType<TextTrackCueEvent<*>>("update")
}
