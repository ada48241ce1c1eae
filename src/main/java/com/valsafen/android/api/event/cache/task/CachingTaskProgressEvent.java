package com.valsafen.android.api.event.cache.task;

import com.valsafen.android.api.event.Event;

/**
 * Fired when a caching task cached more, with its percentage cached.
 */
public interface CachingTaskProgressEvent extends Event<CachingTaskProgressEvent> {
    double getPercentageCached();
}
