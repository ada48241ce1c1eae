package texttrack;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * Fired when a track of the list changed.
 */
public interface TextTrackListEvent extends TrackListEvent<TextTrackListEvent, TextTrack> {
}
