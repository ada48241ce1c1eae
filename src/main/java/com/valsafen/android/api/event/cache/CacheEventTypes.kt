/*
 * Event type for the cache's status changes, named "statechange".
 */
package com.valsafen.android.api.event.cache

import com.valsafen.android.api.event.EventType

object CacheEventTypes {
    @JvmField val CACHE_STATE_CHANGE = EventType<CacheStateChangeEvent>("statechange")
}
