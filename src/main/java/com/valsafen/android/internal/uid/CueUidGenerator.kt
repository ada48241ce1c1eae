package com.valsafen.android.internal.uid

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Hands out process-wide unique uids for text tracks and cues.
 */
object CueUidGenerator {
    private val trackUid = AtomicInteger()
    private val cueUid = AtomicLong()

    @JvmStatic
    fun nextTrackUid(): Int = trackUid.incrementAndGet()

    @JvmStatic
    fun nextCueUid(): Long = cueUid.incrementAndGet()
}
