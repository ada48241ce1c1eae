package com.valsafen.android.api.event.track.texttrack;

/**
 * Fired when the track's active cues changed.
 */
public interface CueChangeEvent extends TextTrackEvent<CueChangeEvent> {
}
