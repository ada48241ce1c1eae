/*
 * An event of type REMOVE_TASK that carries a timestamp and the CachingTask removed from a caching
 * task list, and exposes that task through the RemoveTaskEventData interface. The task reference
 * is fixed at construction.
 */
package com.valsafen.android.internal.cachetask;

import androidx.annotation.NonNull;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.internal.event.AbstractEvent;

import java.util.Date;

import tasklist.RemoveTaskEventData;

public class RemoveTaskEvent extends AbstractEvent<RemoveTaskEventData> implements RemoveTaskEventData {

    @NonNull
    private final CachingTask task;

    public RemoveTaskEvent(@NonNull Date timestamp,
                           @NonNull CachingTask task) {
        super(CachingTaskListEventTypes.REMOVE_TASK, timestamp);
        this.task = task;
    }

    @Override
    @NonNull
    public CachingTask getTask() {
        return task;
    }
}
