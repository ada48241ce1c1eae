package audiotrackevent;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import trackevent.TrackAddedEvent;

/**
 * Fired when an audio track was added to the list.
 */
public interface AudioTrackAddEvent extends TrackAddedEvent {
    @Override
    MediaTrack getTrack();
}
