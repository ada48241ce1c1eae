package com.valsafen.android.api.cast

import com.valsafen.android.api.Integration
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.chromecast.ChromecastEvent

/**
 * Casting for one player, made by [CastIntegrationFactory] and added to the player. Its events
 * are listened to per [com.valsafen.android.api.event.chromecast.ChromecastEventTypes].
 */
interface CastIntegration : Integration, EventDispatcher<ChromecastEvent<*>> {
    val castStrategy: CastStrategy
    val state: PlayerCastState
    val isCasting: Boolean
    val receiverName: String?
    val error: CastError?

    fun setConnectionCallback(chromecastConnectionCallback: ChromecastConnectionCallback)

    /** Joins the running cast session, keeping what the receiver plays unless onJoin gives a source. */
    fun join()

    /** Starts casting this player's source, showing the receiver chooser when not connected. */
    fun start()

    /** Leaves the session, the receiver playing on. */
    fun leave()

    /** Stops casting and the receiver. */
    fun stop()
}
