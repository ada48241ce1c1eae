package com.valsafen.android.internal.timerange

import com.valsafen.android.api.timerange.TimeRanges

/**
 * Time ranges read by index.
 */
class TimeRangesImpl(private val ranges: List<TimeRange>) : TimeRanges {
    override fun getLength(): Int = ranges.size

    override fun getStart(index: Int): Double = ranges[index].start

    override fun getEnd(index: Int): Double = ranges[index].end

    companion object {
        private val EMPTY = TimeRangesImpl(emptyList())

        fun empty(): TimeRangesImpl = EMPTY

        /**
         * The ranges the core engine reports, as the player reports them.
         */
        fun fromCoreTimeRanges(core: com.valsafen.android.core.player.TimeRanges): TimeRangesImpl =
            TimeRangesImpl((0 until core.getLength()).map { TimeRange(core.getStart(it), core.getEnd(it)) })
    }
}
