/*
 * Exposes the engine's playback metrics through the public Metrics interface by reading the bridge
 * again on every property access, so nothing is cached here.
 */
package com.valsafen.android.internal.buffer

import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.core.player.track.MetricsBridge

/**
 * The core engine's metrics, read when asked.
 */
class MetricsImpl(private val bridge: MetricsBridge) : Metrics {
    /**
     * A new BufferedSegmentsValue is built on each read, with the audio count first, so two reads
     * can differ.
     */
    override val bufferedSegments: BufferedSegments
        get() = BufferedSegmentsValue(bridge.amountOfBufferedAudioSegments, bridge.amountOfBufferedVideoSegments)
    override val totalBytesLoaded: Long get() = bridge.totalBytesLoaded
    override val currentBandwidthEstimate: Double get() = bridge.currentBandwidthEstimate
    override val droppedVideoFrames: Long get() = bridge.droppedVideoFrames
    override val corruptedVideoFrames: Long get() = bridge.corruptedVideoFrames
    override val totalVideoFrames: Long get() = bridge.totalVideoFrames
}
