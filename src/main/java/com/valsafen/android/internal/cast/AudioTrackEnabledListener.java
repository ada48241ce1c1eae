/*
 * Listens for audio track list events and asks the owning CastTrackMonitor to resend the active
 * tracks when the event's track is enabled. Events for disabled tracks are ignored.
 */
package com.valsafen.android.internal.cast;

import audiotrack.AudioTrackListEvent;
import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;

public final class AudioTrackEnabledListener implements EventListener<Event> {
    public final CastTrackMonitor owner;

    public AudioTrackEnabledListener(CastTrackMonitor castTrackMonitor) {
        this.owner = castTrackMonitor;
    }

    @Override
    public final void handleEvent(Event event) {
        // Both casts assume an audio track list event that carries a MediaTrack. Any other event
        // throws ClassCastException.
        if (((MediaTrack) ((AudioTrackListEvent) event).getTrack()).isEnabled()) {
            this.owner.sendActiveTracks();
        }
    }
}
