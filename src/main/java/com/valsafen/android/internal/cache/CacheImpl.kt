/*
 * Implements the public Cache. On construction it asks persistent storage for the saved task
 * entries, rebuilds a CachingTaskImpl for each into the task list, and only then sets status to
 * INITIALISED and dispatches a CacheStatusEvent. New tasks are stored first, then wrapped and
 * listed. Every task, restored or new, gets this cache as its remove listener, so removing a task
 * drops it from the list. Until initialisation runs, status is UNINITIALISED and tasks is empty.
 */
package com.valsafen.android.internal.cache

import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.cacheevent.CacheStatusEvent
import com.valsafen.android.internal.cacheservice.CachingProgress
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.network.NetworkClient
import java.util.Date
import java.util.UUID

/**
 * The cache: restores the stored tasks, then is INITIALISED. Each task it makes or restores is
 * stored, listed, and leaves the list when removed.
 */
internal class CacheImpl(
    private val context: Context,
    private val network: NetworkClient,
) : EventDispatcher<CacheStateChangeEvent>(), Cache, CachingTaskImpl.RemoveTaskListener {
    /**
     * Store of task entries taken from the app context singleton; restoring reads from it and
     * createTask writes to it.
     */
    private val cachingTasks = AppContextHelper.getSingleTon().persistentStorage.cachingTasks

    override var status = CacheStatus.UNINITIALISED
        private set
    override val tasks = CachingTaskListImpl()
    override var notificationBuilder: CacheNotificationsBuilder = object : CacheNotificationsBuilder {}

    /**
     * Status stays UNINITIALISED until one of the two callbacks runs.
     */
    init {
        cachingTasks.getAll(object : Callback<List<CachingTaskEntry>> {
            override fun onSuccess(result: List<CachingTaskEntry>) {
                result.forEach { entry ->
                    // A task that was loading when the process ended loads no more.
                    if (entry.progress.status == CachingTaskStatus.LOADING) {
                        // The status is changed on the entry's progress object, and that same
                        // object is then passed to the rebuilt task.
                        entry.progress.status = CachingTaskStatus.IDLE
                    }
                    tasks.add(newTask(entry.id, entry.sourceDescription, entry.parameters, entry.progress))
                }
                setInitialised()
            }

            // A failed load still marks the cache INITIALISED, only with no restored tasks, so
            // INITIALISED means loading finished, not that it succeeded.
            override fun onError(errorCode: ErrorCode, message: String?) {
                setInitialised()
            }
        })
    }

    private fun setInitialised() {
        status = CacheStatus.INITIALISED
        dispatchEvent(CacheStatusEvent(Date(), status))
    }

    /**
     * Each task gets its own HttpClientBridge over the shared network client.
     */
    private fun newTask(id: String, source: SourceDescription, parameters: CachingParameters, progress: CachingProgress) =
        CachingTaskImpl(id, source, parameters, progress, context, network, HttpClientBridge(network)).also {
            it.setOnRemoveListener(this)
        }

    override fun createTask(source: SourceDescription, parameters: CachingParameters?): CachingTask {
        val id = UUID.randomUUID().toString()
        // Missing parameters fall back to defaults, and the same parameters and progress objects
        // are both stored and handed to the task.
        val taskParameters = parameters ?: CachingParameters()
        val progress = CachingProgress()
        // The entry is stored before the task object exists, with the new UUID passed as its first
        // two arguments.
        cachingTasks.add(CachingTaskEntry(id, id, source, taskParameters, progress))
        return newTask(id, source, taskParameters, progress).also { tasks.add(it) }
    }

    /**
     * A task calls this when it is removed; CachingTaskListImpl dispatches a RemoveTaskEvent only
     * if the task was listed.
     */
    override fun onRemoveTask(cachingTask: CachingTaskImpl) {
        tasks.remove(cachingTask)
    }
}
