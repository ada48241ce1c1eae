/*
 * Describes a text track's cues and state on top of the common Track fields. Cues and active cues
 * come as indexed iterables of any cue subtype.
 */
package com.valsafen.android.api.player.track.texttrack;

import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

import iterable.IndexedIterable;

/**
 * A text track: its cues, the active ones, its mode and state.
 */
public interface TextTrack extends Track {
    IndexedIterable<? extends TextTrackCue> getCues();

    IndexedIterable<? extends TextTrackCue> getActiveCues();

    String getInBandMetadataTrackDispatchType();

    TextTrackMode getMode();

    /**
     * The mode is the only property here that can be set. The others are read-only.
     */
    void setMode(TextTrackMode mode);

    TextTrackReadyState getReadyState();

    String getSource();

    TextTrackType getType();

    boolean isForced();
}
