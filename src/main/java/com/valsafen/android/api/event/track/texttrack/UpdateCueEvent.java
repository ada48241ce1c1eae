package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Fired when a cue of the track changed.
 */
public interface UpdateCueEvent extends TextTrackEvent<UpdateCueEvent> {
    TextTrackCue getCue();
}
