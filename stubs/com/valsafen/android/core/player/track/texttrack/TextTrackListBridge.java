// Stand-in for the native core engine's text track list bridge.
package com.valsafen.android.core.player.track.texttrack;

import java.util.ArrayList;
import java.util.List;

public class TextTrackListBridge {
    public interface EventsListener {
        void onAddTrack(TextTrackBridge track);

        void onRemoveTrack(TextTrackBridge track);
    }

    private final List<TextTrackBridge> tracks = new ArrayList<>();
    private EventsListener eventsListener;

    public List<TextTrackBridge> getTracks() { return new ArrayList<>(tracks); }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    public void addTrack(TextTrackBridge track) {
        tracks.add(track);
        if (eventsListener != null) eventsListener.onAddTrack(track);
    }

    public void removeTrack(TextTrackBridge track) {
        if (tracks.remove(track) && eventsListener != null) eventsListener.onRemoveTrack(track);
    }
}
