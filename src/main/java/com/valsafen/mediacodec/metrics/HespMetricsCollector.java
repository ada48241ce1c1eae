package com.valsafen.mediacodec.metrics;

/**
 * Adds up HESP playback figures for the process, such as the time spent reading fetched data.
 */
public final class HespMetricsCollector {
    private static final HespMetricsCollector COLLECTOR = new HespMetricsCollector();
    private long readTimeMs;

    private HespMetricsCollector() {
    }

    public static HespMetricsCollector getCollector() {
        return COLLECTOR;
    }

    public synchronized void updateReadTimeMs(long ms) {
        readTimeMs += ms;
    }
}
