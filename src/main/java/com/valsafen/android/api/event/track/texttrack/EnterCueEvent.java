package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Fired when a cue of the track became active.
 */
public interface EnterCueEvent extends TextTrackEvent<EnterCueEvent> {
    TextTrackCue getCue();
}
