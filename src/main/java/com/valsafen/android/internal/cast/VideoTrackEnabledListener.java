/*
 * Listens for video track list events and asks the owning CastTrackMonitor to resend the active
 * tracks when the event's track is enabled. A disabled track causes no call.
 */
package com.valsafen.android.internal.cast;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import videotrack.VideoTrackListEvent;

public final class VideoTrackEnabledListener implements EventListener<Event> {
    public final CastTrackMonitor owner;

    public VideoTrackEnabledListener(CastTrackMonitor castTrackMonitor) {
        this.owner = castTrackMonitor;
    }

    @Override
    public final void handleEvent(Event event) {
        // The casts assume a video track list event that carries a MediaTrack. Any other event
        // throws ClassCastException.
        if (((MediaTrack) ((VideoTrackListEvent) event).getTrack()).isEnabled()) {
            this.owner.sendActiveTracks();
        }
    }
}
