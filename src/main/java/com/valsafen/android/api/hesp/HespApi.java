package com.valsafen.android.api.hesp;

/**
 * The HESP features of a player, with listeners for its HESP events.
 */
public interface HespApi {
    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);

    /**
     * Told when playback jumps to the live point and when it seeks to recover latency.
     */
    interface EventListener {
        void onGoLive();

        void onLatencyRecoverySeek();
    }
}
