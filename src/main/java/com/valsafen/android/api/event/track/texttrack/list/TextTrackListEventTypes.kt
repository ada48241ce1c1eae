/*
 * Names the text track list's events: a track added, a track removed and a list change, using the
 * generic track added and removed event interfaces.
 */
package com.valsafen.android.api.event.track.texttrack.list

import com.valsafen.android.api.event.EventType
import texttrack.TextTrackListEvent
import trackevent.TrackAddedEvent
import trackevent.TrackRemovedEvent

/**
 * The types of the text track list's events.
 */
object TextTrackListEventTypes {
    @JvmField val ADDTRACK = EventType<TrackAddedEvent>("addtrack")
    @JvmField val REMOVETRACK = EventType<TrackRemovedEvent>("removetrack")
    @JvmField val TRACKLISTCHANGE = EventType<TextTrackListEvent>("change")
}
