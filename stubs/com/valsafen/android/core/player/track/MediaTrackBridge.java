// Stand-in for the native core engine's media track bridge: a track with its qualities, the
// target the app asks for and the quality the engine plays.
package com.valsafen.android.core.player.track;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaTrackBridge {
    public interface EventsListener {
        void onActiveQualityChange(QualityBridge quality);

        void onQualityUnavailable(QualityBridge quality);

        void onTargetQualityChange(List<QualityBridge> qualities);
    }

    private final String id;
    private final int uid;
    private final String label;
    private final String language;
    private final String kind;
    private final List<QualityBridge> qualities;
    private final List<QualityBridge> targetQuality = new ArrayList<>();
    private QualityBridge activeQuality;
    private boolean enabled;
    private EventsListener eventsListener;

    public MediaTrackBridge(String id, int uid, String label, String language, String kind,
                            List<QualityBridge> qualities) {
        this.id = id;
        this.uid = uid;
        this.label = label;
        this.language = language;
        this.kind = kind;
        this.qualities = new ArrayList<>(qualities);
    }

    public String getId() { return id; }

    public int getUid() { return uid; }

    public String getLabel() { return label; }

    public String getLanguage() { return language; }

    public String getKind() { return kind; }

    public List<QualityBridge> getQualities() { return Collections.unmodifiableList(qualities); }

    public List<QualityBridge> getTargetQuality() { return new ArrayList<>(targetQuality); }

    public QualityBridge getActiveQuality() { return activeQuality; }

    public boolean getEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    public void setTargetQuality(QualityBridge quality) {
        setTargetQualities(quality == null ? Collections.emptyList() : Collections.singletonList(quality));
    }

    public void clearTargetQuality() {
        setTargetQualities(Collections.emptyList());
    }

    public void setTargetQualities(List<QualityBridge> qualities) {
        targetQuality.clear();
        targetQuality.addAll(qualities);
        if (eventsListener != null) eventsListener.onTargetQualityChange(getTargetQuality());
    }

    /** The engine's side: it switched to another quality. */
    public void activate(QualityBridge quality) {
        activeQuality = quality;
        if (eventsListener != null) eventsListener.onActiveQualityChange(quality);
    }
}
