package com.valsafen.android.api.latency;

/**
 * Keeps a live stream's latency inside its configured window.
 */
public interface LatencyManager {
    double getCurrentLatency();

    LatencyConfiguration getCurrentLatencyConfiguration();
}
