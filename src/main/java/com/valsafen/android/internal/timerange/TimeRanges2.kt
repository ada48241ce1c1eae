package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRanges

/**
 * Time ranges as the player reports them.
 */
class TimeRanges2(private val ranges: List<TimeRange>) : TimeRanges {
    override fun getLength(): Int = ranges.size

    override fun getStart(index: Int): Double = ranges[index].start

    override fun getEnd(index: Int): Double = ranges[index].end

    companion object {
        @JvmStatic
        fun empty(): TimeRanges2 = TimeRanges2(emptyList())

        @JvmStatic
        fun fromCoreTimeRanges(core: com.valsafen.android.core.player.TimeRanges): TimeRanges2 =
            TimeRanges2((0 until core.getLength()).map { TimeRange(core.getStart(it), core.getEnd(it)) })
    }
}
