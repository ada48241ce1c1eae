package trackevent;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;


/**
 * Fired when a video track was removed from the list.
 */
public interface VideoTrackRemoveEvent extends TrackRemovedEvent {
    @Override
    MediaTrack getTrack();
}
