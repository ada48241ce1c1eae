package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Fired when a cue was removed from the track.
 */
public interface RemoveCueEvent extends TextTrackEvent<RemoveCueEvent> {
    TextTrackCue getCue();
}
