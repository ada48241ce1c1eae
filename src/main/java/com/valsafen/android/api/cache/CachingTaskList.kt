package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher

/**
 * The caching tasks of the cache; a task joins it when created and leaves it when removed.
 */
interface CachingTaskList : Iterable<CachingTask>, EventDispatcher<Any> {
    fun getTaskById(id: String?): CachingTask?
}
