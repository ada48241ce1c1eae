package com.valsafen.android.api.event.track.texttrack.list

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.tracklist.TrackListEvent

/**
 * The types of a track list's events: a track added, a track removed, a track switched on or off.
 */
object TextTrackListEventTypes {
    @JvmField val ADDTRACK = EventType<TrackListEvent<*, *>>("addtrack")
    @JvmField val REMOVETRACK = EventType<TrackListEvent<*, *>>("removetrack")
    @JvmField val TRACKLISTCHANGE = EventType<TrackListEvent<*, *>>("change")
}
