package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Fired when a cue was added to the track.
 */
public interface AddCueEvent extends TextTrackEvent<AddCueEvent> {
    TextTrackCue getCue();
}
