/*
 * Builds the player's parts in declaration order and wires them together: one LifecycleManager,
 * NetworkClient and ContentPlayerRegistry are shared by the switching player, the integration
 * player and the live-channel integration. Playback calls, getters and event listeners are all
 * passed on to contentPlayer, which wraps the switching player. setSource asks the licence handler
 * about the new source and then hands the source to contentPlayer, whose callback starts playback
 * when autoplay is on. Cast integrations get a router instead of joining the integration chain.
 */
package com.valsafen.android.internal.player

import android.app.Application
import android.content.Context
import android.widget.FrameLayout
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.contentplayer.DefaultContentPlayer
import com.valsafen.android.internal.contentplayer.InternalPlayer
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.contentplayer.SwitchingPlayer
import com.valsafen.android.internal.contentplayer.TheoLiveIntegration
import com.valsafen.android.internal.license2.PlayerLicenseHandler
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.playerintegration.IntegrationContentPlayer
import com.valsafen.android.internal.router.PlayerChromecastRouter
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.util.ResultCallback

/**
 * The player behind a view: the integrations player over the switching player, which renders into
 * the content container. The licence check starts with it and runs again for every source.
 */
internal class PlayerImpl(
    context: Context,
    contentContainer: FrameLayout,
    private val config: ValsaFenConfig,
) : InternalPlayer {

    /**
     * Runs before any field below is built, because Kotlin runs initializers and init blocks in
     * the order they appear.
     */
    init {
        AppContextHelper.createInstance(context.applicationContext as Application)
    }

    val lifecycleManager = LifecycleManager()
    private val network = NetworkClient()
    /**
     * Two factories are registered in this order; the same registry goes to both players and is
     * returned by getContentPlayerRegistry.
     */
    private val contentPlayerRegistry = ContentPlayerRegistry().apply {
        register(DefaultContentPlayer.Factory)
        register(ProgressivePlayer.ProgressivePlayerFactory)
    }
    private val ads = AdsImpl()
    val renderingTargetManager = RenderingTargetManager(context, contentContainer)
    private val switchingPlayer = SwitchingPlayer(context, renderingTargetManager, config, lifecycleManager, network, contentPlayerRegistry)
    /**
     * Built after switchingPlayer because it wraps it; it also gets the same ads object that
     * getAds returns.
     */
    val contentPlayer = IntegrationContentPlayer(switchingPlayer, lifecycleManager, ads, contentPlayerRegistry)
    /**
     * Read only when a source's callback fires, not when setSource is called.
     */
    private var autoplay = false
    private val licenseHandler = PlayerLicenseHandler(this, config)

    /**
     * Runs after all fields above exist, so the integration gets the built network and lifecycle
     * manager.
     */
    init {
        // Live-channel sources are handled by their integration in the chain.
        contentPlayer.addIntegration(TheoLiveIntegration(this, network, lifecycleManager))
        licenseHandler.selectLicense()
    }

    override fun getConfig(): ValsaFenConfig = config

    override fun getNetwork(): NetworkClient = network

    override fun getContentPlayerRegistry(): ContentPlayerRegistry = contentPlayerRegistry

    override fun getAds(): Ads = ads

    override fun getSource(): SourceDescription? = contentPlayer.source

    override fun setSource(source: SourceDescription?) {
        // The licence for the new source is chosen before contentPlayer receives it, and this call
        // is made for a null source too.
        licenseHandler.selectSourceLicense(source)
        // autoplay is read when the callback runs, so calling setAutoplay(true) after setSource
        // but before the callback still starts playback.
        contentPlayer.setSource(source, config, ResultCallback { if (autoplay) play() })
    }

    override fun isAutoplay(): Boolean = autoplay

    override fun setAutoplay(autoplay: Boolean) {
        this.autoplay = autoplay
    }

    /**
     * A cast integration gets the router that moves this player's playback to the receiver and back.
     */
    override fun addIntegration(integration: Integration) = if (integration is InternalCastIntegration) {
        // The router gets ::setSource rather than contentPlayer.setSource, so a source handed back
        // from the receiver goes through the licence check and autoplay; in this branch the cast
        // integration is not added to contentPlayer.
        integration.setup(PlayerChromecastRouter(contentPlayer, ::setSource))
    } else {
        contentPlayer.addIntegration(integration)
    }

    /**
     * These calls and getters only forward to contentPlayer; PlayerImpl keeps no playback state of
     * its own except autoplay.
     */
    override fun play() = contentPlayer.play()

    override fun pause() = contentPlayer.pause()

    override fun isPaused(): Boolean = contentPlayer.isPaused

    override fun getCurrentTime(): Double = contentPlayer.currentTime

    override fun setCurrentTime(currentTime: Double) {
        contentPlayer.currentTime = currentTime
    }

    override fun getDuration(): Double = contentPlayer.duration

    override fun getVideoWidth(): Int = contentPlayer.videoWidth

    override fun getVideoHeight(): Int = contentPlayer.videoHeight

    override fun getError(): String? = contentPlayer.error

    /**
     * Listeners are registered on contentPlayer, so they receive what it dispatches, including
     * events sent through dispatchEvent.
     */
    override fun <T : PlayerEvent> addEventListener(type: EventType<T>, listener: EventListener<T>) =
        contentPlayer.addEventListener(type, listener)

    override fun <T : PlayerEvent> removeEventListener(type: EventType<T>, listener: EventListener<T>) =
        contentPlayer.removeEventListener(type, listener)

    override fun dispatchEvent(event: PlayerEvent) = contentPlayer.dispatchEvent(event)

    override fun invalidatePlayer(exception: ValsaFenException) = contentPlayer.invalidatePlayer(exception)
}
