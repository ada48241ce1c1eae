package com.valsafen.android.api.event.track.texttrack;

/**
 * Fired when the track's mode changed.
 */
public interface ChangeEvent extends TextTrackEvent<ChangeEvent> {
}
