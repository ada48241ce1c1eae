/*
 * Holds a list of inclusive Long ranges and answers membership, neighbour and nearest-value
 * queries over it. It also builds new sets by shifting, union, intersection and inversion. No
 * method here changes the list; each of those returns another LongRanges or an existing instance.
 * The ordered walks in nextRange, previousRange, clipToNearest, intersect and invert assume the
 * ranges are sorted by start and do not overlap. toTimeRanges turns the ranges into TimeRange
 * values, mapping Long.MIN_VALUE and Long.MAX_VALUE ends to infinities.
 */
package com.valsafen.android.internal.util2

import com.valsafen.android.internal.timerange.TimeRange
import com.valsafen.android.internal.timerange.TimeRangesImpl
import kotlin.math.abs

data class LongRanges internal constructor(internal val ranges: List<LongRange>): List<LongRange> by ranges {
    companion object {
        /**
         * Shared instances, so empty() and infinite() return the same object on every call.
         */
        private val emptyTimeRanges = LongRanges(emptyList())
        private val infiniteRanges = LongRanges(listOf(LongRange(Long.MIN_VALUE, Long.MAX_VALUE)))
        @JvmStatic
        fun empty(): LongRanges = emptyTimeRanges
        @JvmStatic
        fun infinite(): LongRanges = infiniteRanges
    }

    operator fun contains(value: Long): Boolean = ranges.any { value in it }

    fun containsRange(range: LongRange): Boolean = ranges.any { range in it }

    fun find(value: Long): LongRange? = ranges.firstOrNull { value in it }

    fun findRange(range: LongRange): LongRange? = ranges.firstOrNull { range in it }
    fun indexOfRange(range: LongRange): Int = ranges.indexOfFirst { range in it }

    fun indexOf(value: Long): Int = ranges.indexOfFirst { value in it }


    /**
     * Returns the first range starting after value, skipping any range that contains it; with
     * [0..9, 20..29], both 5 and 15 give 20..29.
     */
    fun nextRange(value: Long): LongRange? = ranges.find { it.endInclusive >= value && value !in it && it.start > value }

    /** Returns the range before the first range that contains or follows [value], or null when no range does. */
    fun previousRange(value: Long): LongRange? {
        var previous: LongRange? = null
        for (range in ranges) {
            if (range.endInclusive < value) {
                previous = range
                continue
            }
            if (value in range) {
                return previous
            }
            if (range.start > value) {
                return previous
            }
        }
        // Reached only when no range contains or follows value, so [0..9, 20..29] with 35 gives
        // null, not 20..29.
        return null
    }

    /** If the given value is not contained, it clips to the nearest start or end. */
    fun clipToNearest(value: Long): Long {
        // An empty list has no boundary to clip to, so 0 is returned.
        if (this.ranges.isEmpty()) {
            return 0
        }

        if (value <= this.ranges.first().start) {
            return this.ranges.first().start
        }
        if (value >= this.ranges.last().last()) {
            return this.ranges.last().last()
        }

        var minDiff = Long.MAX_VALUE
        var nearest = 0L

        // Value lies inside the outer bounds, so keep the closest start or end; strict < lets the
        // earlier boundary win ties, so [0..10, 20..29] clips 15 to 10 and 16 to 20.
        for (i in ranges.indices) {
            val r = ranges[i]
            if (value in r) {
                return value
            }

            val startDiff = abs(value - r.start)
            if (startDiff < minDiff) {
                minDiff = startDiff
                nearest = r.start
            }
            val endDiff = abs(value - r.endInclusive)
            if (endDiff < minDiff) {
                minDiff = endDiff
                nearest = r.endInclusive
            }
        }

        return nearest
    }

    fun shift(time: Long): LongRanges {
        if (isEmpty() || time == 0L) {
            return this
        }
        val ret = ranges.mapTo(ArrayList(ranges.size)) {
            it.shift(time)
        }
        return LongRanges(ret)
    }

    /**
     * Unions these ranges with the single range [range].
     */
    fun insert(range: LongRange): LongRanges = union(LongRanges(listOf(range)))

    fun union(other: LongRanges): LongRanges {
        // An empty side returns the other instance unchanged, without merging.
        if (this.isEmpty()) {
            return other
        }
        if (other.isEmpty()) {
            return this
        }
        val merged = merge(ranges, other.ranges)
        val out = mergeOverlapping(merged)
        return LongRanges(out)
    }

    fun intersect(other: LongRanges): LongRanges {
        val ret = ArrayList<LongRange>()
        var i = 0
        var j = 0
        val ti = ranges
        val tj = other.ranges
        // Each pair adds its overlap, then the range that ends first is dropped (both when ends
        // are equal), since it cannot reach later ranges of the other list; [0..9, 20..29] with
        // [5..24] gives [5..9, 20..24].
        while (i < ti.size && j < tj.size) {
            val a = ti[i]
            val b = tj[j]
            val start = maxOf(a.start, b.start)
            val end = minOf(a.endInclusive, b.endInclusive)
            if (start <= end) {
                ret.add(LongRange(start, end))
            }
            when {
                a.endInclusive < b.endInclusive -> i++
                a.endInclusive == b.endInclusive -> {
                    i++
                    j++
                }
                else -> j++
            }
        }
        return LongRanges(ret)
    }

    fun toTimeRanges(timescale: Double = 1.0): TimeRangesImpl {
        val out = ArrayList<TimeRange>(ranges.size)
        ranges.forEach {
            // Long.MIN_VALUE and Long.MAX_VALUE mark open ends and become infinities; other ends
            // are divided by timescale, so 0..9000 at 1000 becomes 0.0..9.0.
            val hasStart = it.start != Long.MIN_VALUE
            val hasEnd = it.endInclusive != Long.MAX_VALUE
            val start = if (hasStart) it.start / timescale else Double.NEGATIVE_INFINITY
            val end = if (hasEnd) it.endInclusive / timescale else Double.POSITIVE_INFINITY
            out.add(TimeRange(start, end, hasStart, hasEnd))
        }
        return TimeRangesImpl(out)
    }

    fun invert(): LongRanges {
        if (isEmpty()) {
            return infiniteRanges
        }

        val inverted = mutableListOf<LongRange>()

        // Adds the gaps below the first range, between neighbours and above the last; [0..9,
        // 20..29] inverts to [MIN..-1, 10..19, 30..MAX], and the infinite range inverts to an
        // empty list.
        val first = ranges.first()
        if (first.start != Long.MIN_VALUE) {
            inverted.add(Long.MIN_VALUE until first.start)
        }

        for (i in 0 until ranges.size - 1) {
            val current = ranges[i]
            val next = ranges[i + 1]
            inverted.add((current.endInclusive + 1) until next.start)
        }

        val last = ranges.last()
        if (last.endInclusive != Long.MAX_VALUE) {
            inverted.add(LongRange(last.endInclusive + 1, Long.MAX_VALUE))
        }
        return LongRanges(inverted)
    }
}
