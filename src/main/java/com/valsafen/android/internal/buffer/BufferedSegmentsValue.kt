/*
 * An immutable data class holding the counts of buffered audio and video segments for the
 * BufferedSegments interface.
 */
package com.valsafen.android.internal.buffer

import com.valsafen.android.api.metrics.BufferedSegments

/**
 * @suppress
 */
data class BufferedSegmentsValue(
    override val amountOfBufferedAudioSegments: Long,
    override val amountOfBufferedVideoSegments: Long
) : BufferedSegments {
    /**
     * Replaces the data-class default string and prints both counts inside BufferedSegments{...}
     * braces.
     */
    override fun toString(): String {
        return "BufferedSegments{" +
            "amountOfBufferedAudioSegments=" + amountOfBufferedAudioSegments +
            ", amountOfBufferedVideoSegments=" + amountOfBufferedVideoSegments +
            "}"
    }
}
