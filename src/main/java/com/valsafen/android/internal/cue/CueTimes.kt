package com.valsafen.android.internal.cue

/**
 * Whether the cue is shown at the given time: from its start up to, not including, its end.
 */
fun TextTrackCueImpl.isActiveAt(time: Double): Boolean = getStartTime() <= time && time < getEndTime()
