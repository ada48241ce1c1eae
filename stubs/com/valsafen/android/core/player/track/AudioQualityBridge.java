// Stand-in for the native core engine's audio quality bridge.
package com.valsafen.android.core.player.track;

public class AudioQualityBridge extends QualityBridge {
    public interface EventsListener {
        void onUpdateQualityEvent(AudioQualityBridge bridge);
    }

    private final int minAudioSamplingRate;
    private final int maxAudioSamplingRate;
    private EventsListener eventsListener;

    public AudioQualityBridge(int uid, String id, String name, long bandwidth, String codecs,
                              int minAudioSamplingRate, int maxAudioSamplingRate) {
        super(uid, id, name, bandwidth, codecs);
        this.minAudioSamplingRate = minAudioSamplingRate;
        this.maxAudioSamplingRate = maxAudioSamplingRate;
    }

    public int getMinAudioSamplingRate() { return minAudioSamplingRate; }

    public int getMaxAudioSamplingRate() { return maxAudioSamplingRate; }

    public void setEventsListener(EventsListener listener) { this.eventsListener = listener; }

    /** The engine's side: the codecs became known. */
    public void update(String codecs) {
        setCodecs(codecs);
        if (eventsListener != null) eventsListener.onUpdateQualityEvent(this);
    }
}
