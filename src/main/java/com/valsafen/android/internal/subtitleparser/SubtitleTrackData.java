package com.valsafen.android.internal.subtitleparser;

import com.valsafen.android.internal.subtitles.SubtitleCue;

import java.util.List;

/**
 * A parsed subtitle track: the sorted times (in microseconds) at which the shown cues change, and
 * the cues shown at a time.
 */
public interface SubtitleTrackData {
    int getEventTimeCount();

    long getEventTime(int index);

    List<SubtitleCue> getCues(long timeUs);
}
