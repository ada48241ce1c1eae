package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.internal.timerange.TimeRangesImpl

/**
 * A task's status and how much of it is cached; stored with the task.
 */
class CachingProgress(
    var status: CachingTaskStatus = CachingTaskStatus.IDLE,
    var duration: Double = -1.0,
    var bytes: Long = -1,
    var bytesCached: Long = 0,
    var cached: TimeRangesImpl = TimeRangesImpl.empty(),
    var secondsCached: Double = 0.0,
    var percentageCached: Double = 0.0,
)
