/*
 * An event of type ADD_TASK that carries a timestamp and the CachingTask added to a caching task
 * list, and exposes that task through the AddTaskEventData interface. The task reference is fixed
 * at construction.
 */
package com.valsafen.android.internal.cachetask;

import androidx.annotation.NonNull;

import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes;
import com.valsafen.android.internal.event.AbstractEvent;

import java.util.Date;

import tasklist.AddTaskEventData;

public class AddTaskEvent extends AbstractEvent<AddTaskEventData> implements AddTaskEventData {

    @NonNull
    private final CachingTask task;

    public AddTaskEvent(@NonNull Date timestamp,
                        @NonNull CachingTask task) {
        super(CachingTaskListEventTypes.ADD_TASK, timestamp);
        this.task = task;
    }

    @Override
    @NonNull
    public CachingTask getTask() {
        return task;
    }
}
