package com.valsafen.android.api.event.track.tracklist;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.Track;

/**
 * An event of a track list about one of its tracks.
 *
 * @param <E> the event type
 * @param <T> the track type
 */
public interface TrackListEvent<E, T extends Track> extends Event<E> {
    T getTrack();
}
