package com.valsafen.android.internal.track

import com.valsafen.android.api.event.EventType
import java.util.Date

/**
 * Base of the track, cue and quality events: the type the event is dispatched under and its time.
 */
abstract class TypedEvent<E>(private val type: EventType<*>, private val date: Date) {
    @Suppress("UNCHECKED_CAST")
    fun getType(): EventType<E> = type as EventType<E>

    fun getDate(): Date = date
}
