package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;

/**
 * The audio track now plays another quality, or none.
 */
public interface ActiveQualityChangedEvent extends Event<ActiveQualityChangedEvent> {
    AudioQuality getQuality();
}
