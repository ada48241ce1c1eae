package com.valsafen.android.api.event

/**
 * Receives the events it was registered for.
 */
fun interface EventListener<in E> {
    fun handleEvent(event: E)
}
