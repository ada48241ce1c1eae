package com.valsafen.android.internal.timerange

/**
 * A range of media time in seconds. The expand flags say whether the range may still grow at
 * its start or end (live content); a writable range may be changed by its owner.
 */
data class TimeRange @JvmOverloads constructor(
    var start: Double,
    var end: Double,
    val expandStart: Boolean = false,
    val expandEnd: Boolean = false,
    val writable: Boolean = false,
)
