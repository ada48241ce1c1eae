package com.valsafen.android.api.event.chromecast

import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.Event

/**
 * An event of a player's cast integration.
 */
interface ChromecastEvent<E : ChromecastEvent<E>> : Event<E>

/** The cast state of the player changed. */
interface StateChangeEvent : ChromecastEvent<StateChangeEvent> {
    val state: PlayerCastState
}

/** Casting failed: a session could not start or resume, or the receiver could not load the media. */
interface ErrorEvent : ChromecastEvent<ErrorEvent> {
    val error: CastError
}
