/*
 * Names the events of the audio track list: a track added, a track removed and a change to the
 * list, whose name is the plain string change.
 */
package com.valsafen.android.api.event.track.mediatrack.audio.list

import audiotrack.AudioTrackListEvent
import audiotrackevent.AudioTrackAddEvent
import com.valsafen.android.api.event.EventType
import trackevent.TrackRemovedEvent

/**
 * The types of the audio track list's events.
 */
object AudioTrackListEventTypes {
    @JvmField val ADDTRACK = EventType<AudioTrackAddEvent>("addtrack")
    @JvmField val REMOVETRACK = EventType<TrackRemovedEvent>("removetrack")
    @JvmField val TRACKLISTCHANGE = EventType<AudioTrackListEvent>("change")
}
