package videotrackevent;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import trackevent.TrackAddedEvent;

/**
 * Fired when a video track was added to the list.
 */
public interface VideoTrackAddEvent extends TrackAddedEvent {
    @Override
    MediaTrack getTrack();
}
