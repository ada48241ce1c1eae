package trackevent;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.Track;

/**
 * Fired when a track was removed from a track list.
 */
public interface TrackRemovedEvent extends TrackListEvent<TrackRemovedEvent, Track> {
}
