// Stand-in for the native core engine's text track bridge: a track and the cues the engine
// finds in the stream.
package com.valsafen.android.core.player.track.texttrack;

import java.util.ArrayList;
import java.util.List;

public class TextTrackBridge {
    public interface EventsListener {
        void onAddCue(TextTrackCueBridge cue);

        void onRemoveCue(TextTrackCueBridge cue);
    }

    private final String id;
    private final int uid;
    private final String label;
    private final String language;
    private final String kind;
    private final String type;
    private final String inBandMetadataTrackDispatchType;
    private String mode = "disabled";
    private final List<TextTrackCueBridge> cues = new ArrayList<>();
    private EventsListener eventsListener;

    public TextTrackBridge(String id, int uid, String label, String language, String kind, String type,
                           String inBandMetadataTrackDispatchType) {
        this.id = id;
        this.uid = uid;
        this.label = label;
        this.language = language;
        this.kind = kind;
        this.type = type;
        this.inBandMetadataTrackDispatchType = inBandMetadataTrackDispatchType;
    }

    public String getId() { return id; }

    public int getUid() { return uid; }

    public String getLabel() { return label; }

    public String getLanguage() { return language; }

    public String getKind() { return kind; }

    public String getType() { return type; }

    public String getInBandMetadataTrackDispatchType() { return inBandMetadataTrackDispatchType; }

    public String getMode() { return mode; }

    public void setMode(String mode) { this.mode = mode; }

    public List<TextTrackCueBridge> getCues() { return new ArrayList<>(cues); }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    /** The engine's side: a cue was parsed from the stream. */
    public void addCue(TextTrackCueBridge cue) {
        cues.add(cue);
        if (eventsListener != null) eventsListener.onAddCue(cue);
    }

    public void removeCue(TextTrackCueBridge cue) {
        if (cues.remove(cue) && eventsListener != null) eventsListener.onRemoveCue(cue);
    }
}
