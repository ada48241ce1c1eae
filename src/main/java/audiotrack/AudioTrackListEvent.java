package audiotrack;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;

/**
 * Fired when a track of the list changed.
 */
public interface AudioTrackListEvent extends TrackListEvent<AudioTrackListEvent, MediaTrack> {
}
