/*
 * Presents a cast session through the ContentPlayer interface so the player above can treat it
 * like local content. Playback getters and setters pass straight to CastClientController, which
 * answers with defaults while no cast session exists. Features not served by the receiver return
 * fixed values, and their setters do nothing. Receiver callbacks arriving through
 * ChromecastEventsDispatcher become player events sent through EventDispatcher, each stamped with
 * the current date and mostly carrying the controller's current time. reset, destroy and setSource
 * call their callback synchronously with null.
 */
package com.valsafen.android.internal.cast

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.abr.AbrSettings
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.hesp.HespApiImpl
import com.valsafen.android.internal.latency.LatencyManagerImpl
import com.valsafen.android.internal.metrics.MetricsImpl
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.playerevent.BufferingStartEvent
import com.valsafen.android.internal.playerevent.CanPlayEvent
import com.valsafen.android.internal.playerevent.CanPlayThroughEvent
import com.valsafen.android.internal.playerevent.DurationChangeEvent
import com.valsafen.android.internal.playerevent.EndedEventImpl
import com.valsafen.android.internal.playerevent.PlayerErrorEvent
import com.valsafen.android.internal.playerevent.LoadedDataEvent
import com.valsafen.android.internal.playerevent.LoadedMetadataEventImpl
import com.valsafen.android.internal.playerevent.PauseEventImpl
import com.valsafen.android.internal.playerevent.PlayEventImpl
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import com.valsafen.android.internal.playerevent.RateChangeEventImpl
import com.valsafen.android.internal.playerevent.ReadyStateChangeEvent
import com.valsafen.android.internal.playerevent.SeekedEventImpl
import com.valsafen.android.internal.playerevent.SeekingEventImpl
import com.valsafen.android.internal.playerevent.SourceChangeEventImpl
import com.valsafen.android.internal.playerevent.TimeUpdateEventImpl
import com.valsafen.android.internal.playerevent.VolumeChangeEvent
import com.valsafen.android.internal.texttrackcontext.TextTrackList
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.track.AudioTrackList
import com.valsafen.android.internal.track.VideoTrackList
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.api.event.player.PlayerEvent
import java.util.Date

/**
 * Client side casting player
 */
internal class ChromecastPlayer(private val castClientController: CastClientController) : EventDispatcher<PlayerEvent>(), ContentPlayer, ChromecastEventsDispatcher {
    /**
     * Last value passed to setSource, used only for the source change event; getSource reads the
     * controller instead.
     */
    private var source: SourceDescription? = null
    /**
     * These four are built with no reference to the controller and are returned as they are.
     */
    private val abrImpl = AbrSettings()
    private val hespApiImpl = HespApiImpl()
    private val metricsImpl = MetricsImpl()
    private val latencyManagerImpl = LatencyManagerImpl()
    /**
     * Each track list gets the controller, so track changes go through the active playback
     * controller.
     */
    private val audioTrackList = ChromecastAudioTrackList(castClientController)
    private val videoTrackList = CastTrackManager(castClientController)
    private val textTrackList = ChromecastTextTrackList(castClientController)

    override fun getAbr(): Abr {
        return abrImpl
    }

    override fun getAudioTracks(): AudioTrackList {
        return audioTrackList
    }

    override fun getBuffered(): TimeRanges {
        // Always empty; no buffered ranges are reported while casting, and getPlayed below is
        // empty too.
        return TimeRangesImpl.empty()
    }

    override fun getCurrentTime(): Double {
        // 0.0 while no cast session exists.
        return castClientController.getCurrentTime()
    }

    override fun setCurrentTime(currentTime: Double) {
        castClientController.setCurrentTime(currentTime)
    }

    override fun getCurrentProgramDateTime(): Date? {
        // Program date time is not supported: always null, and the setter ignores its value.
        return null
    }

    override fun setCurrentProgramDateTime(currentProgramDateTime: Date?) {
    }

    override fun getDuration(): Double {
        return castClientController.getDuration()
    }

    override fun getError(): String? {
        // Always null; receiver errors arrive as events through onError instead.
        return null
    }

    override fun getHespApi(): HespApi {
        return hespApiImpl
    }

    override fun getLatencyManager(): LatencyManager {
        return latencyManagerImpl
    }

    override fun getMetrics(): Metrics {
        return metricsImpl
    }

    override fun getPlaybackRate(): Double {
        return castClientController.getPlaybackRate()
    }

    override fun setPlaybackRate(playbackRate: Double) {
        castClientController.setPlaybackRate(playbackRate)
    }

    override fun getPlayed(): TimeRanges {
        return TimeRangesImpl.empty()
    }

    override fun getPreload(): PreloadType {
        // Fixed at AUTO; setPreload ignores its argument.
        return PreloadType.AUTO
    }

    override fun setPreload(preloadType: PreloadType) {
    }

    override fun getReadyState(): ReadyState {
        return castClientController.getReadyState()
    }

    override fun getRenderingTarget(): RenderingTarget {
        // Fixed value, since the video is shown on the receiver; the setter ignores its argument.
        return RenderingTarget.SURFACE_VIEW
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
    }

    override fun getSeekable(): TimeRanges {
        return castClientController.getSeekable()
    }

    override fun getSource(): SourceDescription? {
        // Reads the playback session's description via the controller, not the source field stored
        // by setSource.
        return castClientController.getSource()
    }

    override fun getSurface(): Surface? {
        // No local surface exists while casting; setSurface and setCustomSurface ignore their
        // arguments.
        return null
    }

    override fun setSurface(surface: Surface?) {
    }

    override fun getTextTracks(): TextTrackList {
        return textTrackList
    }

    override fun getVideoHeight(): Int {
        return castClientController.getVideoHeight()
    }

    override fun getVideoTracks(): VideoTrackList {
        return videoTrackList
    }

    override fun getVideoWidth(): Int {
        return castClientController.getVideoWidth()
    }

    override fun getVolume(): Double {
        return castClientController.getVolume()
    }

    override fun setVolume(volume: Double) {
        castClientController.setVolume(volume)
    }

    override fun isMuted(): Boolean {
        return castClientController.isMuted()
    }

    override fun setMuted(muted: Boolean) {
        castClientController.setMuted(muted)
    }

    override fun isEnded(): Boolean {
        return castClientController.isEnded()
    }

    override fun isInvalid(): Boolean {
        // Always false; invalidatePlayer stops casting rather than marking this player invalid.
        return false
    }

    override fun isPaused(): Boolean {
        // True while no cast session exists.
        return castClientController.isPaused()
    }

    override fun isSeeking(): Boolean {
        return castClientController.isSeeking()
    }

    override fun addIntegration(integration: Integration) {
        // Integrations belong to the wrapping player; calling this always throws.
        throw NotImplementedError("Integration add should be handled in the player above")
    }

    override fun onError() {
        // Every receiver error is reported as MEDIA_LOAD_ERROR with one fixed message.
        val error = ValsaFenException(ErrorCode.MEDIA_LOAD_ERROR,
                "Playback error has occurred")
        dispatchEvent(PlayerErrorEvent(Date(), error))
    }

    override fun onLoadedData() {
        // currentTime here is the Kotlin property for getCurrentTime, so events carry the
        // controller's time, 0.0 without a session.
        dispatchEvent(LoadedDataEvent(PlayerEventTypes.LOADEDDATA, Date(), currentTime))
    }

    override fun onCanPlay() {
        dispatchEvent(CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), currentTime))
    }

    override fun onCanPlayThrough() {
        dispatchEvent(CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, Date(), currentTime))
    }

    override fun onPlay() {
        dispatchEvent(PlayEventImpl(Date(), currentTime))
    }

    override fun onPlaying() {
        dispatchEvent(PlayingEventImpl(Date(), currentTime))
    }

    override fun onPause() {
        dispatchEvent(PauseEventImpl(Date(), currentTime))
    }

    override fun pause() {
        castClientController.pause()
    }

    override fun play() {
        castClientController.play()
    }

    override fun removeIntegration(integration: Integration) {
        throw NotImplementedError("Integration remove should be handled in the player above")
    }

    override fun reset(callback: ResultCallback<Void>?) {
        // Only pauses the receiver and empties the track lists; the playback controller and cast
        // session stay.
        castClientController.pausePlayback()
        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()
        if (callback != null) {
            callback.onResult(null)
        }
    }

    override fun destroy(callback: ResultCallback<Void>?) {
        // Unregisters the controller's listeners and releases its playback controller; the router
        // is not switched back here.
        castClientController.release()
        if (callback != null) {
            callback.onResult(null)
        }
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
    }

    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void>?) {
        // Loads from 0.0 s at rate 1.0 with duration 0.0; with no playback controller the
        // controller ignores the call, yet the source change is still dispatched.
        castClientController.loadMedia(source, 0.0, 0.0, 1.0)

        this.source = source

        // dispatch source change
        dispatchEvent(SourceChangeEventImpl(Date(), this.source))
        // Track lists are emptied after the load request, and the callback follows without waiting
        // for any result from it.
        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()

        if (callback != null) {
            callback.onResult(null)
        }
    }

    override fun onReadyStateChange(newReadyState: ReadyState) {
        dispatchEvent(ReadyStateChangeEvent(Date(), currentTime, newReadyState))
    }

    override fun onDurationChange(newDuration: Double) {
        dispatchEvent(DurationChangeEvent(PlayerEventTypes.DURATIONCHANGE, Date(), newDuration))
    }

    override fun onBufferingStart() {
        dispatchEvent(BufferingStartEvent(Date(), currentTime))
    }

    override fun onSeeking() {
        dispatchEvent(SeekingEventImpl(Date(), currentTime))
    }

    override fun onSeeked() {
        dispatchEvent(SeekedEventImpl(Date(), currentTime))
    }

    override fun onEnded() {
        dispatchEvent(EndedEventImpl(Date(), currentTime))
    }

    override fun onVolumeChange(volume: Double) {
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, volume))
    }

    override fun onLoadedMetadata() {
        dispatchEvent(LoadedMetadataEventImpl(PlayerEventTypes.LOADEDMETADATA, Date(), currentTime))
    }

    override fun onPlaybackRateChange(newPlaybackRate: Double) {
        dispatchEvent(RateChangeEventImpl(Date(), currentTime, newPlaybackRate))
    }

    override fun onTimeUpdate(newProgress: Double) {
        // Uses the reported progress rather than currentTime.
        dispatchEvent(TimeUpdateEventImpl(Date(), newProgress, null))
    }

    override fun invalidatePlayer(exception: ValsaFenException) {
        // The exception is not read; casting stops with killSession=true, so keepSession becomes
        // false and switchToContent calls onStop.
        castClientController.stopCasting(true)
    }
}
