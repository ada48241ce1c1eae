/*
 * Exposes one caching task's identity, source and parameters, its progress counters and status,
 * and the commands that drive it; its inherited dispatcher accepts listeners for event types of
 * any kind.
 */
package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges

/**
 * Caches one source for offline playback. Its progress and status changes are dispatched as
 * events.
 */
interface CachingTask : EventDispatcher<Any> {
    val id: String
    val source: SourceDescription
    val parameters: CachingParameters
    val error: CachingTaskError?
    val progressNotificationId: Int?
    val statusNotificationId: Int?
    val status: CachingTaskStatus
    val duration: Double
    val bytes: Long
    val bytesCached: Long
    val secondsCached: Double
    val percentageCached: Double
    val cached: TimeRanges

    fun start()

    fun pause()

    fun remove()

    fun license(): CachingTaskLicense
}
