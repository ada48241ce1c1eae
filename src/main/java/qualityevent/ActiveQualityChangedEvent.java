package qualityevent;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;

/**
 * Fired when a media track plays another quality.
 */
public interface ActiveQualityChangedEvent extends Event<ActiveQualityChangedEvent> {
    Quality getQuality();
}
