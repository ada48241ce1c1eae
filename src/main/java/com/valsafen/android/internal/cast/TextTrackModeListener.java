/*
 * Watches text track list events and asks the CastTrackMonitor to resend the active tracks when
 * the event's text track is showing or hidden.
 */
package com.valsafen.android.internal.cast;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackMode;
import texttrack.TextTrackListEvent;

public final class TextTrackModeListener implements EventListener<Event> {
    public final CastTrackMonitor owner;

    public TextTrackModeListener(CastTrackMonitor castTrackMonitor) {
        this.owner = castTrackMonitor;
    }

    @Override
    public final void handleEvent(Event event) {
        TrackListEvent trackListEvent = (TextTrackListEvent) event;
        // Both SHOWING and HIDDEN count as active here, so an event with either mode triggers a
        // send. Any other mode is ignored and nothing is sent to the cast device.
        if (((TextTrack) trackListEvent.getTrack()).getMode() == TextTrackMode.SHOWING
                || ((TextTrack) trackListEvent.getTrack()).getMode() == TextTrackMode.HIDDEN) {
            this.owner.sendActiveTracks();
        }
    }
}
