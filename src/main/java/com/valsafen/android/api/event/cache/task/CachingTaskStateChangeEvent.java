package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.event.Event;

/**
 * Fired when a caching task's status changes.
 */
public interface CachingTaskStateChangeEvent extends Event<CachingTaskStateChangeEvent> {
    CachingTaskStatus getStatus();
}
