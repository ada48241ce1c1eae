package com.valsafen.android.internal.eventflow

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.internal.event.EventDispatcherWithAll
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The events of one type as a flow; the listener is added on collection and removed when the
 * collection ends.
 */
fun <E : Any, T : E> EventDispatcherWithAll<E>.eventFlow(type: EventType<T>): Flow<T> = callbackFlow {
    val listener = EventListener<T> { trySend(it) }
    addEventListener(type, listener)
    awaitClose { removeEventListener(type, listener) }
}
