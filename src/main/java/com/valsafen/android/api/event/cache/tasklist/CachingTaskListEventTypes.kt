/*
 * Event types the task list dispatches as tasks join and leave it.
 */
package com.valsafen.android.api.event.cache.tasklist

import com.valsafen.android.api.event.EventType
import tasklist.AddTaskEventData
import tasklist.RemoveTaskEventData

object CachingTaskListEventTypes {
    @JvmField val ADD_TASK = EventType<AddTaskEventData>("addtask")
    @JvmField val REMOVE_TASK = EventType<RemoveTaskEventData>("removetask")
}
