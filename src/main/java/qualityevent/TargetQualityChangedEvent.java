package qualityevent;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;

import java.util.List;

/**
 * Fired when the qualities a media track aims for change.
 */
public interface TargetQualityChangedEvent extends Event<TargetQualityChangedEvent> {
    List<? extends Quality> getQualities();
}
