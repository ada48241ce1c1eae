/*
 * Wraps a replaceable backend ContentPlayer and passes nearly every call and property access to
 * whichever player the player field holds at that moment. At construction it subscribes to the
 * initial backend's player events and re-dispatches them from its own dispatcher unless
 * handleForwardedPlayerEvent claims them. It also relays the backend's HESP go-live and
 * latency-recovery callbacks into a local HespApiImpl that getHespApi hands out. Track lists and
 * the HESP API are fixed at construction rather than read from the current backend. destroy tears
 * the backend down first, and only then detaches the listeners and marks the wrapper destroyed.
 */
package com.valsafen.android.internal.contentplayer

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.internal.hesp.HespApiImpl
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.track.AudioTrackList
import com.valsafen.android.internal.track.VideoTrackList
import com.valsafen.android.internal.texttrackcontext.TextTrackList
import com.valsafen.android.api.event.player.PlayerEvent
import java.util.Date

/**
 * Simple player wrapper that forwards its commands to a different player implementation.
 */
open class ForwardingPlayer(
        player: ContentPlayer,
        forwardEvents: Boolean = true
): EventDispatcher<PlayerEvent>(), ContentPlayer {

    // The actual "backend" player to forward the commands to.
    var player: ContentPlayer = player

    /**
     * Set to true only inside the destroy completion callback, so it stays false while a
     * non-immediate backend destroy is still pending.
     */
    var isDestroyed: Boolean = false
        private set

    /**
     * Remembers the constructor flag so that destroy unregisters forwardPlayerEvent only when init
     * actually registered it.
     */
    val isForwardEvents: Boolean

    /**
     * Must stay above the init block: Kotlin runs property initializers and init blocks in text
     * order, so moving it below would register a listener that is not yet initialized.
     */
    val forwardPlayerEvent: EventListener<PlayerEvent> = EventListener { event ->
        if (handleForwardedPlayerEvent(event)) {
            return@EventListener
        }

        // A true result from the hook keeps the event from this wrapper's listeners only; the
        // backend's other listeners still receive it.
        dispatchEventSync(event)
    }

    init {
        isForwardEvents = forwardEvents
        if (forwardEvents) {
            // Registers on the constructor's player, not on any later value of the player field.
            player.addAllEventListener(forwardPlayerEvent)
        }
    }

    // Captured once from the initial player
    private val audioTracks: AudioTrackList = player.audioTracks

    /**
     * Like audioTracks, this is kept for the wrapper's lifetime: after player is reassigned,
     * getVideoTracks still returns the first backend's list object.
     */
    private val videoTracks: VideoTrackList = player.videoTracks

    private val textTracks: TextTrackList = player.textTracks

    // HESP listeners added here hear the player forwarded to; BaseIntegration moves this along.
    private val hespApi = HespApiImpl()

    /**
     * Relays the backend's HESP callbacks into hespApi, so listeners registered through getHespApi
     * attach to the wrapper's own HespApiImpl rather than to the backend's.
     */
    val forwardHespEvent = object : HespApi.EventListener {
        override fun onGoLive() = hespApi.onGoLive()
        override fun onLatencyRecoverySeek() = hespApi.onLatencyRecoverySeek()
    }

    /**
     * Must follow the forwardHespEvent initializer for the same text-order reason; the
     * registration goes to the initial player only.
     */
    init {
        player.hespApi.addEventListener(forwardHespEvent)
    }

    /**
     * Throws IllegalStateException once the destroy completion callback has run; before that, even
     * while a destroy is pending, it returns normally.
     */
    fun ensureNotDestroyed() {
        if (isDestroyed) {
            throw IllegalStateException("Must not be destroyed")
        }
    }

    /**
     * Can be overridden to intercept/filter the player events of the forwarded player (so that they should not be forwarded)
     * @param event the event from the forwarded player
     * @return true if event should not be forwarded
     */
    open fun handleForwardedPlayerEvent(event: PlayerEvent): Boolean {
        return false
    }

    override fun addIntegration(integration: Integration) {
        player.addIntegration(integration)
    }

    /**
     * Goes through the non-immediate path, so the cleanup waits for the backend's own destroy to
     * report back.
     */
    public final override fun destroy(callback: ResultCallback<Void?>?) {
        destroy(false, callback)
    }

    /**
     * With immediate true the backend is not destroyed and cleanup runs at once; otherwise cleanup
     * waits for the backend's destroy callback. Cleanup clears this wrapper's listeners, detaches
     * both forwarders from whichever player is current at that moment, then notifies the caller's
     * callback if it is non-null.
     */
    open fun destroy(immediate: Boolean = false, callback: ResultCallback<Void?>?) {
        // Inside its own initializer the name callback still refers to the parameter, so the
        // callback invoked last is the caller's.
        val callback = ResultCallback<Void?> {
            isDestroyed = true
            removeAllEventListeners()
            if (isForwardEvents) {
                player.removeAllEventListener(forwardPlayerEvent)
            }
            player.hespApi.removeEventListener(forwardHespEvent)
            callback?.onResult(null)
        }
        if (immediate) {
            callback.onResult(null)
        } else {
            player.destroy(callback)
        }
    }

    override fun invalidatePlayer(exception: ValsaFenException) {
        player.invalidatePlayer(exception)
    }

    override fun removeIntegration(integration: Integration) {
        player.removeIntegration(integration)
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        player.reset(callback)
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        player.setAspectRatio(aspectRatio)
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        player.setCustomSurface(surface, width, height)
    }

    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        player.setSource(description, config, callback)
    }

    /**
     * Returns the lists captured from the initial player; BaseIntegration keeps them equal to the
     * current player's.
     */
    override fun getAudioTracks(): AudioTrackList {
        return audioTracks
    }

    override fun getVideoTracks(): VideoTrackList {
        return videoTracks
    }

    override fun getTextTracks(): TextTrackList {
        return textTracks
    }

    override fun getAbr(): Abr {
        return player.abr
    }

    override fun getBuffered(): TimeRanges {
        return player.buffered
    }

    override fun getCurrentProgramDateTime(): Date? {
        return player.currentProgramDateTime
    }

    override fun setCurrentProgramDateTime(currentProgramDateTime: Date?) {
        player.currentProgramDateTime = currentProgramDateTime
    }

    override fun getCurrentTime(): Double {
        return player.currentTime
    }

    override fun setCurrentTime(currentTime: Double) {
        player.currentTime = currentTime
    }

    override fun getDuration(): Double {
        return player.duration
    }

    override fun getError(): String? {
        return player.error
    }

    /**
     * Returns the wrapper's relay object, not the backend's HESP API.
     */
    override fun getHespApi(): HespApi {
        return hespApi
    }

    override fun getLatencyManager(): LatencyManager {
        return player.latencyManager
    }

    override fun getMetrics(): Metrics {
        return player.metrics
    }

    override fun setPlaybackRate(playbackRate: Double) {
        player.playbackRate = playbackRate
    }

    override fun getPlaybackRate(): Double {
        return player.playbackRate
    }

    override fun getPlayed(): TimeRanges {
        return player.played
    }

    override fun setPreload(preload: PreloadType) {
        player.preload = preload
    }

    override fun getPreload(): PreloadType {
        return player.preload
    }

    override fun getReadyState(): ReadyState {
        return player.readyState
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        player.renderingTarget = renderingTarget
    }

    override fun getRenderingTarget(): RenderingTarget? {
        return player.renderingTarget
    }

    override fun getSeekable(): TimeRanges {
        return player.seekable
    }

    override fun getSource(): SourceDescription? {
        return player.source
    }

    override fun setSurface(surface: Surface?) {
        player.surface = surface
    }

    override fun getSurface(): Surface? {
        return player.surface
    }

    override fun getVideoHeight(): Int {
        return player.videoHeight
    }

    override fun getVideoWidth(): Int {
        return player.videoWidth
    }

    override fun setVolume(volume: Double) {
        player.volume = volume
    }

    override fun getVolume(): Double {
        return player.volume
    }

    override fun isEnded(): Boolean {
        return player.isEnded
    }

    override fun isMuted(): Boolean {
        return player.isMuted
    }

    override fun setMuted(muted: Boolean) {
        player.isMuted = muted
    }

    override fun isPaused(): Boolean {
        return player.isPaused
    }

    override fun isSeeking(): Boolean {
        return player.isSeeking
    }

    override fun pause() {
        player.pause()
    }

    /**
     * Reads the current backend player, so a wrapper turns invalid with it.
     */
    override fun isInvalid(): Boolean {
        return player.isInvalid
    }

    override fun play() {
        player.play()
    }

}
