package com.valsafen.android.internal.eventdispatcher

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.util2.ThreadUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps listeners per event type and listeners for all events. [dispatchEventSync] calls them at
 * once on the calling thread; [dispatchEvent] calls them on the main thread, at once when already
 * there. An event reaches the listeners of its type first, then the listeners for all events.
 */
open class EventDispatcher<E> : EventDispatcherWithAll<E> {
    private val listeners = ConcurrentHashMap<EventType<*>, CopyOnWriteArrayList<EventListener<*>>>()
    private val allListeners = CopyOnWriteArrayList<EventListener<E>>()
    private val mainThread by lazy { ThreadUtil.createMainThreadUtil() }

    override fun <T : E> addEventListener(type: EventType<T>, listener: EventListener<T>) {
        listeners.getOrPut(type) { CopyOnWriteArrayList() }.addIfAbsent(listener)
    }

    override fun <T : E> removeEventListener(type: EventType<T>, listener: EventListener<T>) {
        listeners[type]?.remove(listener)
    }

    override fun addAllEventListener(listener: EventListener<E>) {
        allListeners.addIfAbsent(listener)
    }

    override fun removeAllEventListener(listener: EventListener<E>) {
        allListeners.remove(listener)
    }

    open fun removeAllEventListeners() {
        listeners.clear()
        allListeners.clear()
    }

    override fun dispatchEvent(event: E) {
        mainThread.runOrPost { dispatchEventSync(event) }
    }

    @Suppress("UNCHECKED_CAST")
    open fun dispatchEventSync(event: E) {
        val type = (event as? Event<*>)?.type
        if (type != null) {
            listeners[type]?.forEach { (it as EventListener<E>).handleEvent(event) }
        }
        allListeners.forEach { it.handleEvent(event) }
    }
}
