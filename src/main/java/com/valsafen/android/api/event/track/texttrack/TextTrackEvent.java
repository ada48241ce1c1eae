package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * An event of a text track.
 *
 * @param <E> the event type
 */
public interface TextTrackEvent<E> extends Event<E> {
    TextTrack getTrack();
}
