package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;

import java.util.List;

/**
 * The qualities the audio track is asked to choose from changed.
 */
public interface TargetQualityChangedEvent extends Event<TargetQualityChangedEvent> {
    List<AudioQuality> getQualities();
}
