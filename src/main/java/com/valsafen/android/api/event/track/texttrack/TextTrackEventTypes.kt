/*
 * Names the seven events of one text track, each typed to an interface that exposes the track. The
 * five cue events also give the cue, while cuechange and change give only the track.
 */
package com.valsafen.android.api.event.track.texttrack

import com.valsafen.android.api.event.EventType

/**
 * The types of a text track's events.
 */
object TextTrackEventTypes {
    @JvmField val ADDCUE = EventType<AddCueEvent>("addcue")
    @JvmField val REMOVECUE = EventType<RemoveCueEvent>("removecue")
    @JvmField val UPDATECUE = EventType<UpdateCueEvent>("updatecue")
    @JvmField val ENTERCUE = EventType<EnterCueEvent>("entercue")
    @JvmField val EXITCUE = EventType<ExitCueEvent>("exitcue")
    @JvmField val CUECHANGE = EventType<CueChangeEvent>("cuechange")
    @JvmField val CHANGE = EventType<ChangeEvent>("change")
}
