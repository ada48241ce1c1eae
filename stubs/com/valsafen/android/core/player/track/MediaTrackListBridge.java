// Stand-in for the native core engine's audio or video track list bridge.
package com.valsafen.android.core.player.track;

import java.util.ArrayList;
import java.util.List;

public class MediaTrackListBridge {
    public interface EventsListener {
        void onAddTrack(MediaTrackBridge track);

        void onRemoveTrack(MediaTrackBridge track);
    }

    private final List<MediaTrackBridge> tracks = new ArrayList<>();
    private EventsListener eventsListener;

    public List<MediaTrackBridge> getTracks() { return new ArrayList<>(tracks); }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    /** The engine's side: a track appeared in the stream. */
    public void addTrack(MediaTrackBridge track) {
        tracks.add(track);
        if (eventsListener != null) eventsListener.onAddTrack(track);
    }

    public void removeTrack(MediaTrackBridge track) {
        if (tracks.remove(track) && eventsListener != null) eventsListener.onRemoveTrack(track);
    }
}
