package com.valsafen.android.api.event.cache;

import com.valsafen.android.api.cache.CacheStatus;
import com.valsafen.android.api.event.Event;

/**
 * Fired when the cache's status changes.
 */
public interface CacheStateChangeEvent extends Event<CacheStateChangeEvent> {
    CacheStatus getStatus();
}
