package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.internal.timerange.TimeRanges2

/**
 * A task's status and how much of it is cached; stored with the task.
 */
class CachingProgress(
    var status: CachingTaskStatus = CachingTaskStatus.IDLE,
    var duration: Double = -1.0,
    var bytes: Long = -1,
    var bytesCached: Long = 0,
    var cached: TimeRanges2 = TimeRanges2.empty(),
    var secondsCached: Double = 0.0,
    var percentageCached: Double = 0.0,
)
