package com.valsafen.android.api.event

/**
 * Names one kind of event. Listeners are registered per type; the type parameter is the event
 * that is dispatched under it.
 */
open class EventType<out E>(val name: String) {
    override fun toString(): String = name
}
