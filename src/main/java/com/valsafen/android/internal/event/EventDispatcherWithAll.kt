package com.valsafen.android.internal.event

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener

/**
 * An event dispatcher that also takes listeners for every event it dispatches.
 */
interface EventDispatcherWithAll<E> : EventDispatcher<E> {
    fun addAllEventListener(listener: EventListener<E>)

    fun removeAllEventListener(listener: EventListener<E>)

    fun dispatchEvent(event: E)
}
