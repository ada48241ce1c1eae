package com.valsafen.android.internal.webvtt;

import com.valsafen.android.internal.subtitles.SubtitleCue;

/**
 * A WebVTT cue with its own start and end, in microseconds.
 */
public final class WebVttEntry extends SubtitleCue {
    private final long startTime;
    private final long endTime;

    public WebVttEntry(String id, CharSequence text, long startTime, long endTime) {
        super(id, text);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
