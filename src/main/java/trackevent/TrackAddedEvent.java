package trackevent;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.Track;

/**
 * Fired when a track was added to a track list.
 */
public interface TrackAddedEvent extends TrackListEvent<TrackAddedEvent, Track> {
}
