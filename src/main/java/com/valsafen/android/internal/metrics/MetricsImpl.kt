/*
 * Every metric is a constant zero set at construction, so bytes, bandwidth and frame counts read
 * as zero rather than null and never change.
 */
package com.valsafen.android.internal.metrics

import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.internal.buffer.BufferedSegmentsValue

/**
 * The metrics of a player that loads nothing.
 */
class MetricsImpl : Metrics {
    /**
     * Both arguments are zero.
     */
    override val bufferedSegments: BufferedSegments = BufferedSegmentsValue(0, 0)
    override val totalBytesLoaded: Long = 0
    override val currentBandwidthEstimate: Double = 0.0
    override val droppedVideoFrames: Long = 0
    override val corruptedVideoFrames: Long = 0
    override val totalVideoFrames: Long = 0
}
