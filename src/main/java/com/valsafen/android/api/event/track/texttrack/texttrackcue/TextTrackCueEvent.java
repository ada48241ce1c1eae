package com.valsafen.android.api.event.track.texttrack.texttrackcue;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * An event of a cue: it became active, stopped being active, or changed.
 *
 * @param <E> the event type
 */
public interface TextTrackCueEvent<E> extends Event<E> {
    TextTrackCue getCue();
}
