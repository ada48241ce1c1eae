/*
 * IMA drives the adapter through loadAd, playAd, pauseAd, stopAd and release, naming each ad by
 * its AdMediaInfo, and only calls for the ad now loaded take effect. Only one ad player exists at
 * a time: loadAd first releases the previous one. Player events are forwarded to IMA's callbacks,
 * and getAdProgress answers IMA's polling with the ad player's time.
 */
package com.valsafen.android.internal.ads.ima

import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.util2.TimeConverter
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The VideoAdPlayer that IMA plays its ads on: each ad plays in the ad layout on a player of
 * the registry's engine for its media, at the volume and mute state set here, and its playback
 * is reported back to IMA's callbacks.
 */
internal class ImaAdsAdapter(
    private val contentPlayer: ContentPlayer,
    adLayout: FrameLayout,
    private val network: NetworkClient,
    private val contentPlayerRegistry: ContentPlayerRegistry,
) : VideoAdPlayer {
    private val context = adLayout.context
    private val renderingTargetManager = RenderingTargetManager(context, adLayout)
    private val lifecycleManager = LifecycleManager()
    /**
     * One default config serves every ad player this adapter creates.
     */
    private val config = ValsaFenConfig.Builder().build()
    /**
     * Copy-on-write, so a callback added or removed during a forwarding loop does not disturb that
     * loop.
     */
    private val callbacks = CopyOnWriteArrayList<VideoAdPlayer.VideoAdPlayerCallback>()
    private var adPlayer: ContentPlayer? = null
    private var adMediaInfo: AdMediaInfo? = null
    /**
     * Set by an ad's first PLAYING, so later PLAYING events are reported as resumes; release
     * clears it.
     */
    private var started = false

    /**
     * Stored even while no ad player exists, so loadAd applies it to the next one.
     */
    var volume: Double = 1.0
        set(value) {
            field = value
            adPlayer?.volume = value
        }

    var isMuted: Boolean = false
        set(value) {
            field = value
            adPlayer?.isMuted = value
        }

    private val adPlayerListener = EventListener<PlayerEvent> { event ->
        val info = adMediaInfo ?: return@EventListener
        when (event.type) {
            PlayerEventTypes.PLAYING -> {
                callbacks.forEach { if (started) it.onResume(info) else it.onPlay(info) }
                started = true
            }
            // No pause is reported before the ad first plays or once it has ended.
            PlayerEventTypes.PAUSE -> if (started && adPlayer?.isEnded == false) callbacks.forEach { it.onPause(info) }
            PlayerEventTypes.TIMEUPDATE -> callbacks.forEach { it.onAdProgress(info, adProgress) }
            PlayerEventTypes.ENDED -> callbacks.forEach { it.onEnded(info) }
            PlayerEventTypes.ERROR -> callbacks.forEach { it.onError(info) }
        }
    }

    override fun loadAd(adMediaInfo: AdMediaInfo, adPodInfo: AdPodInfo) {
        release()
        this.adMediaInfo = adMediaInfo
        val source = SourceDescription.Builder(TypedSource.Builder(adMediaInfo.url).build()).build()
        // Uses the registry's default factory when no factory supports the ad URL.
        val factory = contentPlayerRegistry.getSupportedFactory(source) ?: contentPlayerRegistry.defaultFactory
        val player = factory.createPlayer(context, renderingTargetManager, config, lifecycleManager, network)
        // Without a player, IMA gets an error for the ad and nothing else is set up: adMediaInfo
        // still names the ad but adPlayer stays null.
        if (player == null) {
            callbacks.forEach { it.onError(adMediaInfo) }
            return
        }
        player.volume = volume
        player.isMuted = isMuted
        // The listener is attached before setSource, so events that loading raises also reach IMA.
        player.addAllEventListener(adPlayerListener)
        adPlayer = player
        player.setSource(source, config, null)
    }

    override fun playAd(adMediaInfo: AdMediaInfo) {
        // Calls for any other ad, such as late calls for one already released, are ignored.
        if (adMediaInfo == this.adMediaInfo) adPlayer?.play()
    }

    override fun pauseAd(adMediaInfo: AdMediaInfo) {
        if (adMediaInfo == this.adMediaInfo) adPlayer?.pause()
    }

    override fun stopAd(adMediaInfo: AdMediaInfo) {
        if (adMediaInfo == this.adMediaInfo) release()
    }

    override fun release() {
        adPlayer?.let {
            it.removeAllEventListener(adPlayerListener)
            it.destroy(null)
        }
        adPlayer = null
        adMediaInfo = null
        started = false
    }

    override fun addCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.addIfAbsent(callback)
    }

    override fun removeCallback(callback: VideoAdPlayer.VideoAdPlayerCallback) {
        callbacks.remove(callback)
    }

    override fun getAdProgress(): VideoProgressUpdate {
        val player = adPlayer ?: return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        val duration = player.duration
        // IMA is told the time is not ready until the duration is a positive number; NaN and zero
        // both count as unknown.
        if (duration.isNaN() || duration <= 0) return VideoProgressUpdate.VIDEO_TIME_NOT_READY
        return VideoProgressUpdate(TimeConverter.secondsToMs(player.currentTime), TimeConverter.secondsToMs(duration))
    }

    /** The activity paused: the ad stops until resume. */
    fun pause() {
        adPlayer?.pause()
    }

    fun resume() {
        adPlayer?.play()
    }

    /**
     * Unlike release, this also drops every IMA callback, so nothing is reported afterwards.
     */
    fun destroy() {
        release()
        callbacks.clear()
    }

    /** The content ended: IMA hears of it for the ads it plays after the content. */
    fun onContentEnded() {
        callbacks.forEach { it.onContentComplete() }
    }
}
