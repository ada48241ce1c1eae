/*
 * Connects the IMA SDK to a player view as an integration that sits between the public player
 * calls and the content player. Ad requests, ad descriptions from sources and playback controls
 * all go to an ImaAdsController, which init builds once from the view's player and its two
 * container layouts. An ImaAdScheduler is created on the first scheduling call and dropped on
 * reset. Getters prefer the controller's ad values and fall back to the base content player when
 * the controller has none. setup must run before requestAds or schedule, and destroy clears that
 * flag again.
 */
package com.valsafen.android.internal.ads.ima

import android.view.View
import android.widget.FrameLayout

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.ima.GoogleImaIntegration
import com.valsafen.android.api.fullscreen.FullScreenChangeListener
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.contentplayer.BaseIntegration
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.contentplayer.InternalPlayer
import com.valsafen.android.internal.playerevent.PlayEventImpl as PlayEvent
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener

import java.util.Date

import resources.R

internal class ImaIntegration(
    private val valsafenView: ValsaFenView,
    imaSdkSettings: ImaSdkSettings
) : BaseIntegration(DummyContentPlayer()), GoogleImaIntegration, AdsIntegration, ImaAdScheduler.Listener, FullScreenChangeListener, LifeCycleListener, RoutableIntegration {

    private val adsController: ImaAdsController

    /**
     * Set by setup and cleared by destroy; requestAds and schedule throw while it is false.
     */
    private var isSetUp: Boolean = false
    /**
     * Created on the first scheduled IMA description and bound to the content player of that
     * moment; reset releases it and sets it back to null.
     */
    private var adScheduler: ImaAdScheduler? = null

    /**
     * Cached rendering settings: requestAdsFromTag fills it on its first call, and requestAds uses
     * it when no settings are passed.
     */
    override var adsRenderingSettings: AdsRenderingSettings? = null

    init {
        // The casts require the view's player, its ads and its network to be the internal
        // implementations; any other type fails here with a ClassCastException.
        val integrationPlayer = valsafenView.player as InternalPlayer
        // backingPlayer here is whatever getContentPlayer returns during construction;
        // setBackingPlayer later hands a new player to the controller.
        adsController = ImaAdsController(
            backingPlayer,
            integrationPlayer.ads as AdsImpl,
            integrationPlayer.network as NetworkClient,
            integrationPlayer.contentPlayerRegistry,
            valsafenView.findViewById<View>(R.id.theo_content_player_container) as FrameLayout,
            valsafenView.findViewById<View>(R.id.theo_ads_container) as FrameLayout,
            imaSdkSettings
        )
        // Removed again in destroy; both full-screen transitions resume ads.
        valsafenView.fullScreenManager.addFullScreenChangeListener(this)
    }

    override fun requestAdsFromTag(adSource: String) {
        // Created only once, so later tag requests reuse the playAdsAfterTime taken from the
        // content position at the first request.
        if (adsRenderingSettings == null) {
            val adsRenderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings()
            adsRenderingSettings.playAdsAfterTime = contentPlayer.currentTime
            this.adsRenderingSettings = adsRenderingSettings
        }
        val adsRequest = ImaSdkFactory.getInstance().createAdsRequest()
        adsRequest.adTagUrl = adSource
        // The ad starts muted when the content player is muted at request time.
        adsRequest.setAdWillPlayMuted(getContentPlayer().isMuted)
        // Throws through requestAds if setup has not run, and by then the settings are already
        // cached.
        requestAds(adsRequest, adsRenderingSettings)
    }

    override fun destroy(detachOnly: Boolean, callback: ResultCallback<Void?>?) {
        // Cleared first so that any later requestAds or schedule call throws instead of reaching
        // the disposed controller.
        isSetUp = false
        valsafenView.fullScreenManager.removeFullScreenChangeListener(this)
        adsController.dispose()
        super.destroy(detachOnly, callback)
    }

    override fun focus() {
        adsController.focusAdsManager()
    }

    override fun getBackingPlayer(): ContentPlayer {
        return getContentPlayer()
    }

    /**
     * The controller, the scheduler if one exists, and the base all move to the new player, so ad
     * timing and content control follow the same player.
     */
    override fun setBackingPlayer(contentPlayer: ContentPlayer) {
        adsController.setContentPlayer(contentPlayer)
        adScheduler?.setContentPlayer(contentPlayer)
        swapPlayer(contentPlayer)
    }

    override fun getCurrentAdBreak(): AdBreak? {
        return adsController.currentAdBreak
    }

    override fun getCurrentAds(): List<Ad> {
        val currentAdBreak = adsController.currentAdBreak
        // An empty list is returned when no break is active or the break carries no ads.
        if (currentAdBreak != null && currentAdBreak.ads != null) {
            return currentAdBreak.ads
        }
        return emptyList()
    }

    override fun getCurrentTime(): Double {
        // While the controller reports ad progress, time and duration are those of the ad;
        // otherwise they come from the content.
        return adsController.adProgressInfo?.currentTime ?: super.getCurrentTime()
    }

    override fun setCurrentTime(currentTime: Double) {
        super.setCurrentTime(currentTime)
    }

    override fun getDuration(): Double {
        return adsController.adProgressInfo?.duration ?: super.getDuration()
    }

    override fun getScheduledAds(): List<Ad> {
        return emptyList()
    }

    override fun getType(): IntegrationType {
        return IntegrationType.GOOGLE_IMA
    }

    override fun getVolume(): Double {
        return adsController.adVolume ?: super.getVolume()
    }

    /**
     * Volume and mute are written to both the content and the ads, and read from the ad side
     * whenever it holds a value.
     */
    override fun setVolume(volume: Double) {
        super.setVolume(volume)
        adsController.adVolume = volume
    }

    override fun isAdPlaying(): Boolean {
        return adsController.isAdBreakPlaying
    }

    override fun isMuted(): Boolean {
        return adsController.adMuted ?: super.isMuted()
    }

    override fun setMuted(muted: Boolean) {
        super.setMuted(muted)
        adsController.adMuted = muted
    }

    override fun isPaused(): Boolean {
        // While content is held for ads or a break is playing, the paused state reflects the ad,
        // not the content.
        return if (adsController.isContentPaused || adsController.isAdBreakPlaying) adsController.isAdPaused else super.isPaused()
    }

    override fun onEnterFullScreen() {
        adsController.resumeAds()
    }

    override fun onExitFullScreen() {
        adsController.resumeAds()
    }

    /**
     * Activity pause pauses ads outright; activity resume and both full-screen changes resume
     * them.
     */
    override fun onTPVActivityPause() {
        adsController.pauseAds()
    }

    override fun onTPVActivityResume() {
        adsController.resumeAds()
    }

    override fun pause() {
        // Ads are suspended on every pause, but content is paused only when no ad holds it.
        adsController.suspendAds()
        if (!adsController.isContentPaused && !adsController.isAdBreakPlaying) {
            super.pause()
        }
    }

    override fun play() {
        val adScheduler = adScheduler
        // A scheduled ad break is due at the current position: report the play and hand over to the ads.
        if (adScheduler != null && adScheduler.isAdBreakAt(adScheduler.player.currentTime)) {
            // The play is still reported, then content is held paused so the due break can start,
            // and content playback is skipped.
            dispatchEvent(PlayEvent(Date(), 0.0))
            adsController.setContentPaused(true)
            return
        }
        // Otherwise ads resume first, and content plays only if no ad break holds it.
        adsController.resumeAdsOnPlay()
        if (!adsController.isContentPaused && !adsController.isAdBreakPlaying) {
            super.play()
        }
    }

    override fun requestAds(adsRequest: AdsRequest, adsRenderingSettings: AdsRenderingSettings?) {
        if (!isSetUp) {
            throw RuntimeException("Trying to use GoogleImaIntegration before it's setup, did you forgot to call addIntegration(GoogleImaIntegration) ?")
        }

        // Settings priority: the argument, then the cached field, then fresh settings with
        // playAdsAfterTime set to the current content time. Example: with content at 42.0 and
        // nothing passed or cached, the new settings get 42.0 and are not cached.
        val settings = adsRenderingSettings ?: this.adsRenderingSettings ?: ImaSdkFactory.getInstance().createAdsRenderingSettings().apply {
            playAdsAfterTime = contentPlayer.currentTime
        }
        adsController.requestAds(adsRequest, settings)
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        // The controller is reset and the scheduler released, so the next schedule call builds a
        // fresh scheduler on the content player of that time.
        adsController.reset()
        adScheduler?.also {
            it.release()
            adScheduler = null
        }
        super.reset(callback)
    }

    /**
     * Descriptions of any other type are ignored without error.
     */
    override fun schedule(adDescription: AdDescription) {
        when (adDescription) {
            is GoogleImaAdDescription -> schedule(adDescription)
        }
    }

    override fun setSource(sourceDescription: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        val ads = sourceDescription?.ads
        // A null source counts as having no ads.
        if (ads.isNullOrEmpty()) {
            super.setSource(sourceDescription, config, callback)
        } else {
            // IMA descriptions are scheduled before the base setSource runs; a non-empty IMA list
            // throws here if setup has not run.
            ads.forEach { adDescription ->
                when (adDescription) {
                    is GoogleImaAdDescription -> schedule(adDescription)
                }
            }
            super.setSource(sourceDescription, config, callback)
        }
    }

    override fun setup() {
        // Idempotent; it only sets the flag that requestAds and schedule check.
        if (!isSetUp) {
            isSetUp = true
        }
    }

    override fun skip() {
        adsController.skipAd()
    }

    override fun schedule(googleImaAdDescription: GoogleImaAdDescription) {
        if (!isSetUp) {
            throw RuntimeException("Trying to use GoogleImaIntegration before it's setup, did you forgot to call addIntegration(GoogleImaIntegration) ?")
        }

        if (adScheduler == null) {
            // This integration is the scheduler's listener, and the scheduler uses the current
            // content player.
            adScheduler = ImaAdScheduler(contentPlayer, this)
        }
        // The break keeps the description's time offset, which the scheduler resolves when it is due.
        val adOffset = adScheduler!!.resolveOffset(googleImaAdDescription.timeOffset)
        if (adOffset == 0.0 && adOffset >= adScheduler!!.adBreakLimit) {
            adsController.showAdContainer()
        }
        adScheduler!!.addAdBreak(googleImaAdDescription.timeOffset, googleImaAdDescription.sources)
    }
}
