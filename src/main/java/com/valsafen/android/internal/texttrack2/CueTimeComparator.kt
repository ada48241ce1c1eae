package com.valsafen.android.internal.texttrack2

import com.valsafen.android.internal.cue.TextTrackCueImpl

/**
 * Orders cues by start time, then by end time.
 */
object CueTimeComparator {
    val compareCueByStartAndEndTime: Comparator<TextTrackCueImpl> =
        compareBy<TextTrackCueImpl> { it.getStartTime() }.thenBy { it.getEndTime() }
}

val compareCueByStartAndEndTime: Comparator<TextTrackCueImpl> = CueTimeComparator.compareCueByStartAndEndTime
