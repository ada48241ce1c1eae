// Stand-in for the Google IMA SDK's CuePoint: an ad break of a stream with inserted ads.
package com.google.ads.interactivemedia.v3.api;

public class CuePoint {
    private final long startTimeMs;
    private final long endTimeMs;

    public CuePoint(long startTimeMs, long endTimeMs) {
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
    }

    public long getStartTimeMs() {
        return startTimeMs;
    }

    public long getEndTimeMs() {
        return endTimeMs;
    }
}
