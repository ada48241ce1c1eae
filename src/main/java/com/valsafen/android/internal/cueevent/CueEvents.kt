/*
 * Defines the three events a cue dispatches about itself, on entering, exiting and updating. Each
 * holds its event type, its time and the cue.
 */
package com.valsafen.android.internal.cueevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.track.TypedEvent
import java.util.Date

// The events a cue dispatches about itself.

class EnterCueEvent(type: EventType<*>, date: Date, private val cue: TextTrackCueImpl) :
    TypedEvent<EnterCueEvent>(type, date), TextTrackCueEvent<EnterCueEvent> {
    /**
     * The internal cue is handed out as the public TextTrackCue type; ExitCueEvent and
     * CueUpdateEvent do the same.
     */
    override fun getCue(): TextTrackCue = cue
}

class ExitCueEvent(type: EventType<*>, date: Date, private val cue: TextTrackCueImpl) :
    TypedEvent<ExitCueEvent>(type, date), TextTrackCueEvent<ExitCueEvent> {
    override fun getCue(): TextTrackCue = cue
}

class CueUpdateEvent(type: EventType<*>, date: Date, private val cue: TextTrackCueImpl) :
    TypedEvent<CueUpdateEvent>(type, date), TextTrackCueEvent<CueUpdateEvent> {
    override fun getCue(): TextTrackCue = cue
}
