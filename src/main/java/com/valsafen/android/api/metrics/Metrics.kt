/*
 * Read-only playback figures: buffered segment counts, bytes loaded, a bandwidth estimate and
 * video frame counts.
 */
package com.valsafen.android.api.metrics

/**
 * Playback figures of a player.
 */
interface Metrics {
    val bufferedSegments: BufferedSegments
    val totalBytesLoaded: Long
    val currentBandwidthEstimate: Double
    val droppedVideoFrames: Long
    val corruptedVideoFrames: Long
    val totalVideoFrames: Long
}
