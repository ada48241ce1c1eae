// Stand-in for the native core engine's video quality bridge.
package com.valsafen.android.core.player.track;

public class VideoQualityBridge extends QualityBridge {
    public interface EventsListener {
        void onUpdateQualityEvent(VideoQualityBridge bridge);
    }

    private final int width;
    private final int height;
    private Double frameRate;
    private Double firstFrame;
    private EventsListener eventsListener;

    public VideoQualityBridge(int uid, String id, String name, long bandwidth, String codecs,
                              int width, int height, Double frameRate, Double firstFrame) {
        super(uid, id, name, bandwidth, codecs);
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.firstFrame = firstFrame;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public Double getFrameRate() { return frameRate; }

    public Double getFirstFrame() { return firstFrame; }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    /** The engine's side: codecs, frame rate and first frame became known. */
    public void update(String codecs, Double frameRate, Double firstFrame) {
        setCodecs(codecs);
        this.frameRate = frameRate;
        this.firstFrame = firstFrame;
        if (eventsListener != null) eventsListener.onUpdateQualityEvent(this);
    }
}
