package com.valsafen.android.internal.util2

// The Kotlin forms of RangeUtil's helpers, with the range as receiver, as LongRanges calls them.

internal operator fun LongRange.contains(other: LongRange): Boolean = RangeUtil.contains(this, other)

internal fun LongRange.shift(by: Long): LongRange = RangeUtil.shift(this, by)

internal fun merge(first: List<LongRange>, second: List<LongRange>): List<LongRange> = RangeUtil.merge(first, second)

internal fun mergeOverlapping(sortedRanges: List<LongRange>): List<LongRange> = RangeUtil.mergeOverlapping(sortedRanges)
