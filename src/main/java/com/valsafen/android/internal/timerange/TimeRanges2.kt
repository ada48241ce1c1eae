package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRanges

/**
 * Time ranges read by index.
 */
class TimeRanges2(private val ranges: List<TimeRange>) : TimeRanges {
    override fun getLength(): Int = ranges.size

    override fun getStart(index: Int): Double = ranges[index].start

    override fun getEnd(index: Int): Double = ranges[index].end

    companion object {
        private val EMPTY = TimeRanges2(emptyList())

        fun empty(): TimeRanges2 = EMPTY
    }
}
