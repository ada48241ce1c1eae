package com.valsafen.android.api.event

/**
 * An object whose events can be listened to, one event type at a time.
 */
interface EventDispatcher<E> {
    fun <T : E> addEventListener(type: EventType<T>, listener: EventListener<T>)

    fun <T : E> removeEventListener(type: EventType<T>, listener: EventListener<T>)
}
