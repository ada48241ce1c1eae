/*
 * Links the player to one server-side ad integration. Setting and resetting the source, skipping
 * and destroying are forwarded to the integration's handler. The current ad break and the current
 * and scheduled ads are kept here and cleared on reset. As an EventDispatcher it also holds the
 * listeners for its ad events. handler and errorDispatcher are lateinit, and handler must be set
 * before any call that forwards to it.
 */
package com.valsafen.android.internal.j

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.ServerSideAdIntegrationController
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher

/**
 * The player's side of one registered server-side ad integration: it hands the source to the
 * integration's handler and keeps the ads the integration reports.
 */
class SsaiController(private val integrationId: String) : EventDispatcher<AdsEvent>(), ServerSideAdIntegrationController {
    lateinit var handler: ServerSideAdIntegrationHandler
    lateinit var errorDispatcher: ContentPlayerErrorDispatcher

    var currentAdBreak: AdBreak? = null
    val currentAds: MutableList<Ad> = mutableListOf()
    val scheduledAds: MutableList<Ad> = mutableListOf()
    /**
     * An ad counts as playing exactly while the current ad list has entries.
     */
    val isAdPlaying: Boolean get() = currentAds.isNotEmpty()

    override fun getIntegrationId(): String = integrationId

    /**
     * A null source skips the handler and gives null.
     */
    suspend fun setSource(description: SourceDescription?): SourceDescription? =
        description?.let { handler.setSource(it) }

    suspend fun resetSource() {
        // The local ad state is cleared before the handler is asked to reset.
        currentAdBreak = null
        currentAds.clear()
        scheduledAds.clear()
        handler.resetSource()
    }

    fun skip() {
        handler.skip()
    }

    suspend fun destroy() {
        handler.destroy()
        // Listeners are removed only after the handler's destroy returns; if destroy throws, the
        // listeners stay.
        removeAllEventListeners()
    }
}
