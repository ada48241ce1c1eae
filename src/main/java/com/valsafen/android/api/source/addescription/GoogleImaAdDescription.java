package com.valsafen.android.api.source.addescription;

/**
 * A Google IMA ad tag, played at a time offset of the content: "start", "end", seconds,
 * "hh:mm:ss(.mmm)" or a percentage such as "50%". Without an offset it plays at the start.
 */
public class GoogleImaAdDescription extends AdDescription {
    private final String sources;
    private final String timeOffset;

    public GoogleImaAdDescription(String sources, String timeOffset) {
        this.sources = sources;
        this.timeOffset = timeOffset;
    }

    public String getSources() {
        return sources;
    }

    public String getTimeOffset() {
        return timeOffset;
    }
}
