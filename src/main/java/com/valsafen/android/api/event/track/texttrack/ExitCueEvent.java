package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Fired when a cue of the track stopped being active.
 */
public interface ExitCueEvent extends TextTrackEvent<ExitCueEvent> {
    TextTrackCue getCue();
}
