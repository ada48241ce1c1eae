package com.valsafen.android.api.cache

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.cache.CacheStateChangeEvent

/**
 * The offline cache of the app: its caching tasks, its status and the app's hook for the caching
 * notifications.
 */
interface Cache : EventDispatcher<CacheStateChangeEvent> {
    val status: CacheStatus
    val tasks: CachingTaskList
    var notificationBuilder: CacheNotificationsBuilder

    /**
     * Creates a caching task for [source], to be started with [CachingTask.start].
     */
    fun createTask(source: com.valsafen.android.api.source.SourceDescription, parameters: CachingParameters?): CachingTask
}
