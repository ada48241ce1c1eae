/*
 * Seven events a text track dispatches: adding, removing, updating, entering and exiting a cue, a
 * change of the track, and a change in its cues. Each one extends TypedEvent with its type and
 * time and implements the matching public interface. The public interfaces are imported with an
 * Api prefix because they share these classes' names. The five cue events hold both the track and
 * the cue, and the two track events hold only the track.
 */
package com.valsafen.android.internal.h0

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.track.TypedEvent
import java.util.Date
import com.valsafen.android.api.event.track.texttrack.AddCueEvent as ApiAddCueEvent
import com.valsafen.android.api.event.track.texttrack.ChangeEvent as ApiChangeEvent
import com.valsafen.android.api.event.track.texttrack.CueChangeEvent as ApiCueChangeEvent
import com.valsafen.android.api.event.track.texttrack.EnterCueEvent as ApiEnterCueEvent
import com.valsafen.android.api.event.track.texttrack.ExitCueEvent as ApiExitCueEvent
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent as ApiRemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.UpdateCueEvent as ApiUpdateCueEvent

// The events a text track dispatches about itself and its cues.

internal class AddCueEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl, private val cue: TextTrackCueImpl) :
    TypedEvent<ApiAddCueEvent>(type, date), ApiAddCueEvent {
    /**
     * The track and cue are stored separately, so a listener gets both without looking up the
     * cue's track.
     */
    override fun getTrack(): TextTrack = track
    override fun getCue(): TextTrackCue = cue
}

/**
 * The cue is the one removed; the event still holds it after it has left the track.
 */
internal class RemoveCueEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl, private val cue: TextTrackCueImpl) :
    TypedEvent<ApiRemoveCueEvent>(type, date), ApiRemoveCueEvent {
    override fun getTrack(): TextTrack = track
    override fun getCue(): TextTrackCue = cue
}

/**
 * The event names the updated cue but not its old values.
 */
internal class UpdateCueEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl, private val cue: TextTrackCueImpl) :
    TypedEvent<ApiUpdateCueEvent>(type, date), ApiUpdateCueEvent {
    override fun getTrack(): TextTrack = track
    override fun getCue(): TextTrackCue = cue
}

/**
 * This shares its name with the cue's own EnterCueEvent in the cueevent package, but this one also
 * carries the track.
 */
internal class EnterCueEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl, private val cue: TextTrackCueImpl) :
    TypedEvent<ApiEnterCueEvent>(type, date), ApiEnterCueEvent {
    override fun getTrack(): TextTrack = track
    override fun getCue(): TextTrackCue = cue
}

/**
 * Like the cueevent ExitCueEvent, but it also carries the track that holds the cue.
 */
internal class ExitCueEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl, private val cue: TextTrackCueImpl) :
    TypedEvent<ApiExitCueEvent>(type, date), ApiExitCueEvent {
    override fun getTrack(): TextTrack = track
    override fun getCue(): TextTrackCue = cue
}

/**
 * This names only the track and records nothing about what changed.
 */
internal class ChangeEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl) :
    TypedEvent<ApiChangeEvent>(type, date), ApiChangeEvent {
    override fun getTrack(): TextTrack = track
}

/**
 * Unlike the five cue events, this names no cue.
 */
internal class CueChangeEvent(type: EventType<*>, date: Date, private val track: TextTrackImpl) :
    TypedEvent<ApiCueChangeEvent>(type, date), ApiCueChangeEvent {
    override fun getTrack(): TextTrack = track
}
