/*
 * Names the video track list's events: a track added, a track removed and a list change, typed
 * with the video-specific add, remove and list event interfaces.
 */
package com.valsafen.android.api.event.track.mediatrack.video.list

import com.valsafen.android.api.event.EventType
import trackevent.VideoTrackRemoveEvent
import videotrack.VideoTrackListEvent
import videotrackevent.VideoTrackAddEvent

/**
 * The types of the video track list's events.
 */
object VideoTrackListEventTypes {
    @JvmField val ADDTRACK = EventType<VideoTrackAddEvent>("addtrack")
    @JvmField val REMOVETRACK = EventType<VideoTrackRemoveEvent>("removetrack")
    @JvmField val TRACKLISTCHANGE = EventType<VideoTrackListEvent>("change")
}
