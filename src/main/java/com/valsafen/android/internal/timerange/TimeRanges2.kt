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

        /**
         * The ranges the core engine reports, as the player reports them.
         */
        fun fromCoreTimeRanges(core: com.valsafen.android.core.player.TimeRanges): TimeRanges2 =
            TimeRanges2((0 until core.getLength()).map { TimeRange(core.getStart(it), core.getEnd(it)) })
    }
}
