/*
 * The cache's task list, kept in a copy-on-write list, so iterators see a snapshot and are not
 * disturbed by adds or removes on other threads.
 */
package com.valsafen.android.internal.cache

import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskList
import com.valsafen.android.internal.cachetask.AddTaskEvent
import com.valsafen.android.internal.cachetask.RemoveTaskEvent
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The cache's tasks; adding or removing one dispatches an [AddTaskEvent] or [RemoveTaskEvent].
 */
internal class CachingTaskListImpl : EventDispatcher<Any>(), CachingTaskList {
    private val tasks = CopyOnWriteArrayList<CachingTask>()

    override fun iterator(): Iterator<CachingTask> = tasks.iterator()

    /**
     * Linear scan: a null id matches only a task whose id is null, and no match returns null.
     */
    override fun getTaskById(id: String?): CachingTask? = tasks.firstOrNull { it.id == id }

    fun add(task: CachingTask) {
        tasks.add(task)
        dispatchEvent(AddTaskEvent(Date(), task))
    }

    fun remove(task: CachingTask) {
        // A task that is not in the list is ignored, so removing it twice dispatches one event.
        if (tasks.remove(task)) {
            dispatchEvent(RemoveTaskEvent(Date(), task))
        }
    }
}
