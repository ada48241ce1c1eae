package com.valsafen.android.api.metrics

/**
 * Playback measurements.
 */
interface Metrics {
    val bufferedSegments: BufferedSegments
    val totalBytesLoaded: Long
    val currentBandwidthEstimate: Double
    val droppedVideoFrames: Long
    val corruptedVideoFrames: Long
    val totalVideoFrames: Long
}
