package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.event.Event;

/**
 * Fired when a caching task fails.
 */
public interface CachingTaskErrorEvent extends Event<CachingTaskErrorEvent> {
    CachingTaskError getError();
}
