package com.valsafen.android.api.event.track.mediatrack.video;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;

import java.util.List;

/**
 * The qualities the video track is asked to choose from changed.
 */
public interface TargetQualityChangedEvent extends Event<TargetQualityChangedEvent> {
    List<VideoQuality> getQualities();
}
