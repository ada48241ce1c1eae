package com.valsafen.android.internal.stats

/**
 * The running mean of latency samples; NaN before the first one.
 */
class LatencyAverage {
    private var sum = 0.0
    private var count = 0

    val average: Double
        get() = if (count == 0) Double.NaN else sum / count

    fun addSample(value: Double) {
        sum += value
        count++
    }
}
