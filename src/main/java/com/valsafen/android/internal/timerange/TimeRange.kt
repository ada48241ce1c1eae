package com.valsafen.android.internal.timerange

/**
 * A time range in seconds; an end that is not there is infinite. Writable ranges belong to the
 * caller that made them.
 */
data class TimeRange @JvmOverloads constructor(
    val start: Double,
    val end: Double,
    val hasStart: Boolean = true,
    val hasEnd: Boolean = true,
    val writable: Boolean = false,
)
