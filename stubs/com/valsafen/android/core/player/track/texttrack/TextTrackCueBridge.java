// Stand-in for the native core engine's text track cue bridge: a cue with its times and JSON
// content, entered, exited and updated by the engine.
package com.valsafen.android.core.player.track.texttrack;

public class TextTrackCueBridge {
    public interface EventsListener {
        void onEnterEvent(TextTrackCueBridge bridge);

        void onExitEvent(TextTrackCueBridge bridge);

        void onUpdateEvent(TextTrackCueBridge bridge);
    }

    private final String id;
    private final long uid;
    private double startTime;
    private double endTime;
    private final String content;
    private final String trackType;
    private EventsListener eventsListener;

    public TextTrackCueBridge(String id, long uid, double startTime, double endTime, String content, String trackType) {
        this.id = id;
        this.uid = uid;
        this.startTime = startTime;
        this.endTime = endTime;
        this.content = content;
        this.trackType = trackType;
    }

    public String getId() { return id; }

    public long getUid() { return uid; }

    public double getStartTime() { return startTime; }

    public void setStartTime(double startTime) { this.startTime = startTime; }

    public double getEndTime() { return endTime; }

    public void setEndTime(double endTime) { this.endTime = endTime; }

    public String getContent() { return content; }

    public String getTrackType() { return trackType; }

    public EventsListener getEventsListener() { return eventsListener; }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    /** The engine's side: playback entered the cue. */
    public void enter() {
        if (eventsListener != null) eventsListener.onEnterEvent(this);
    }

    public void exit() {
        if (eventsListener != null) eventsListener.onExitEvent(this);
    }

    public void update(double startTime, double endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (eventsListener != null) eventsListener.onUpdateEvent(this);
    }
}
