/*
 * Event classes for the cache and its caching tasks. Each is a TimedEvent tied to one event type
 * and carries a single value that listeners read back.
 */
package com.valsafen.android.internal.cacheevent

import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.cache.CacheEventTypes
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.cacheservice.CachingProgress
import com.valsafen.android.internal.core.TimedEvent
import java.util.Date

// The cache's and the caching tasks' events.

class CachingStatusEvent(date: Date, private val status: CachingTaskStatus) :
    TimedEvent<CachingTaskStateChangeEvent>(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, date),
    CachingTaskStateChangeEvent {
    override fun getStatus(): CachingTaskStatus = status
}

/**
 * Only the percentage is copied out at construction, so later changes to the shared
 * CachingProgress do not alter an event already made.
 */
class CachingProgressEvent(date: Date, progress: CachingProgress) :
    TimedEvent<CachingTaskProgressEvent>(CachingTaskEventTypes.CACHING_TASK_PROGRESS, date),
    CachingTaskProgressEvent {
    private val percentageCached = progress.percentageCached

    override fun getPercentageCached(): Double = percentageCached
}

/**
 * Fully qualified names keep this class's name apart from the API interface of the same name that
 * it implements.
 */
class CachingTaskErrorEvent(date: Date, private val error: CachingTaskError) :
    TimedEvent<com.valsafen.android.api.event.cache.task.CachingTaskErrorEvent>(CachingTaskEventTypes.CACHING_TASK_ERROR, date),
    com.valsafen.android.api.event.cache.task.CachingTaskErrorEvent {
    override fun getError(): CachingTaskError = error
}

/**
 * CacheImpl dispatches this when it turns INITIALISED, whether or not restoring tasks succeeded.
 */
class CacheStatusEvent(date: Date, private val status: CacheStatus) :
    TimedEvent<CacheStateChangeEvent>(CacheEventTypes.CACHE_STATE_CHANGE, date), CacheStateChangeEvent {
    override fun getStatus(): CacheStatus = status
}
