/*
 * Base for tracks: it returns the identity fields given at construction unchanged. It inherits
 * listener storage and dispatch from EventDispatcher, so each subclass is also its own event
 * source.
 */
package com.valsafen.android.internal.d1

import com.valsafen.android.api.event.Event
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.eventdispatcher.EventDispatcher

/**
 * The part every track shares: its identity and its events.
 */
open class TrackImpl(
    private val id: String?,
    private val uid: Int,
    private val label: String?,
    private val language: String?,
    private val kind: String?,
) : EventDispatcher<Event<*>>(), Track {
    override fun getId(): String? = id

    override fun getUid(): Int = uid

    override fun getLabel(): String? = label

    override fun getLanguage(): String? = language

    override fun getKind(): String? = kind
}
