/*
 * Wraps a core player bridge so it can serve as a content player for FMP4 sources. Construction
 * must run on the main thread. It starts the shared runtime, sets up the bridge with the
 * configuration, an HTTP client bridge and a media controller factory, and then registers this
 * object as the bridge's event listener. Property getters and setters mostly pass straight through
 * to the bridge, while surface size comes from the rendering target manager. Bridge callbacks are
 * turned into timestamped player events and dispatched. Destroy, reset and setSource are
 * asynchronous: their callbacks run only after the bridge answers, whatever the outcome.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.view.Surface

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ContentProtectionException
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.Callback
import com.valsafen.android.core.player.CoreContentPlayer
import com.valsafen.android.core.player.configuration.PlayerConfiguration
import com.valsafen.android.core.player.track.MediaPlayerContainer
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.abr.AbrImpl
import com.valsafen.android.internal.buffer.MetricsImpl
import com.valsafen.android.internal.cue2.TextTrackListAdapter
import com.valsafen.android.internal.playerevent.BufferingStartEvent
import com.valsafen.android.internal.playerevent.CanPlayEvent
import com.valsafen.android.internal.playerevent.CanPlayThroughEvent
import com.valsafen.android.internal.playerevent.ContentProtectionErrorEvent
import com.valsafen.android.internal.playerevent.ContentProtectionSuccessEvent
import com.valsafen.android.internal.playerevent.DurationChangeEvent
import com.valsafen.android.internal.playerevent.EndedEventImpl
import com.valsafen.android.internal.playerevent.PlayerErrorEvent
import com.valsafen.android.internal.playerevent.LoadStartEvent
import com.valsafen.android.internal.playerevent.LoadedDataEvent
import com.valsafen.android.internal.playerevent.LoadedMetadataEventImpl
import com.valsafen.android.internal.playerevent.MediaEncryptedEvent
import com.valsafen.android.internal.playerevent.NoSupportedRepresentationFoundEvent
import com.valsafen.android.internal.playerevent.PauseEventImpl
import com.valsafen.android.internal.playerevent.PlayEventImpl
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import com.valsafen.android.internal.playerevent.ProgressEvent
import com.valsafen.android.internal.playerevent.RateChangeEventImpl
import com.valsafen.android.internal.playerevent.ReadyStateChangeEvent
import com.valsafen.android.internal.playerevent.ResizeEvent
import com.valsafen.android.internal.playerevent.SeekedEventImpl
import com.valsafen.android.internal.playerevent.SeekingEventImpl
import com.valsafen.android.internal.playerevent.SegmentNotFoundEvent
import com.valsafen.android.internal.playerevent.SourceChangeEventImpl
import com.valsafen.android.internal.playerevent.TimeUpdateEventImpl
import com.valsafen.android.internal.playerevent.VolumeChangeEvent
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.runtime.ContentPlayerRuntime
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.track.quality.AudioTrackListAdapter
import com.valsafen.android.internal.track.quality.VideoTrackListAdapter
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.SourceTypes
import com.valsafen.android.internal.util2.ThreadUtil
import com.valsafen.mediacodec.bridge.MediaControllerFactory

import java.util.Date
import java.util.Locale

internal class DefaultContentPlayer(
    context: Context,
    config: ValsaFenConfig,
    network: NetworkClient,
    private val viewsHolder: RenderingTargetManager,
    lifecycleManager: LifecycleManager
) : AbstractContentPlayer(), MediaPlayerContainer, CoreContentPlayer.EventsListener {

    /**
     * Built in init from the lifecycle manager and handed to the bridge's initJs, together with
     * the HTTP client bridge below.
     */
    private val mediaControllerFactory: MediaControllerFactory
    /**
     * Wraps the network client passed to the constructor so the bridge can perform HTTP requests
     * through it.
     */
    private val httpClientBridge: HttpClientBridge
    /**
     * Typed as the CoreContentPlayer interface but created as a CoreContentPlayerBridge. Playback
     * state read by the getters below comes from here rather than being cached in this class.
     */
    private val coreContentPlayerBridge: CoreContentPlayer

    private val metrics: Metrics
    override fun getMetrics(): Metrics = metrics

    private val textTrackListAdapter: TextTrackListAdapter
    private val videoTrackListAdapter: VideoTrackListAdapter
    private val audioTrackListAdapter: AudioTrackListAdapter
    private val hespApi: HespApi
    override fun getHespApi(): HespApi = hespApi
    private val abr: Abr
    override fun getAbr(): Abr = abr
    private val latencyManager: LatencyManager
    override fun getLatencyManager(): LatencyManager = latencyManager

    /**
     * Set by setSource before the bridge call, so the SourceChangeEventImpl sent from
     * onSourceChange carries the latest value passed in.
     */
    private var source: SourceDescription? = null
    override fun getSource(): SourceDescription? = source

    /**
     * Decides which sources this player handles and builds instances of it for the FMP4 player
     * type.
     */
    object Factory : ContentPlayerFactory {
        override val contentPlayerType: ContentPlayerType = ContentPlayerType.FMP4

        override fun canPlaySource(source: SourceDescription): Boolean {
            // Only the first entry of the sources list is checked. Its explicit type wins;
            // otherwise the type is guessed from the URL. An empty list yields null and so false.
            // A null guess throws through !! instead of reaching the null branch. Any non-null
            // type is accepted unless it is a progressive type or MILLICAST.
            return when (val sourceType = source.sources.firstOrNull()?.let {
                it.type ?: SourceTypes.guessSourceTypeFromUrl(it.src)!!
            }) {
                null -> false
                else -> !SourceTypes.isProgressiveSourceType(sourceType) && sourceType != SourceType.MILLICAST
            }
        }

        override fun createPlayer(
            context: Context,
            viewsHolder: RenderingTargetManager,
            config: ValsaFenConfig,
            lifecycleManager: LifecycleManager,
            network: NetworkClient
        ): ContentPlayer {
            return DefaultContentPlayer(context, config, network, viewsHolder, lifecycleManager)
        }
    }

    /**
     * Holds the message from the last onError so getError can return it. reset sets it back to
     * null.
     */
    private var error: String? = null
    override fun getError(): String? = error

    init {
        // The bridge setup below expects the main thread, and this assert enforces that before
        // anything is created.
        ThreadUtil.assertMainThread()
        val applicationContext = context.applicationContext
        // The runtime instance is shared and keyed to the application context, not the caller's
        // context, and is initialized before the bridge is built.
        val contentPlayerRuntime = ContentPlayerRuntime.getSharedInstance(applicationContext)
        contentPlayerRuntime.initRuntime()
        mediaControllerFactory = MediaControllerFactory(lifecycleManager)
        httpClientBridge = HttpClientBridge(network)
        // initJs receives a configuration built only from liveOffset and networkConfiguration,
        // plus this object as the MediaPlayerContainer. The listener registered right after routes
        // bridge events to the on* methods in this class.
        coreContentPlayerBridge = CoreContentPlayerBridge().also { coreContentPlayerBridge ->
            coreContentPlayerBridge.initJs(
                PlayerConfiguration(
                    config.liveOffset,
                    config.networkConfiguration
                ),
                this,
                httpClientBridge,
                mediaControllerFactory
            )
            coreContentPlayerBridge.setEventsListener(this)
        }

        // The three adapters link the bridge's track lists to the textTracks, videoTracks and
        // audioTracks collections this player exposes.
        textTrackListAdapter =
            TextTrackListAdapter(coreContentPlayerBridge.textTrackListBridge, textTracks)
        videoTrackListAdapter =
            VideoTrackListAdapter(coreContentPlayerBridge.videoTrackListBridge, videoTracks)
        audioTrackListAdapter =
            AudioTrackListAdapter(coreContentPlayerBridge.audioTrackListBridge, audioTracks)
        // hespApi and latencyManager are the bridge's own objects returned as they are, while
        // metrics and abr are wrapped in the Impl classes.
        hespApi = (coreContentPlayerBridge.hespApi)
        metrics = MetricsImpl(coreContentPlayerBridge.metricsBridge)
        abr = AbrImpl(coreContentPlayerBridge.abrControllerBridge)
        latencyManager = coreContentPlayerBridge.latencyManagerBridge
    }

    /**
     * Superclass teardown waits for the bridge's answer and runs on both success and error, so a
     * failing bridge destroy still reaches it.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        coreContentPlayerBridge.destroy(object : Callback<String> {
            override fun onSuccess(result: String?) {
                super@DefaultContentPlayer.destroy(callback)
            }

            override fun onError(errorCode: ErrorCode, message: String) {
                super@DefaultContentPlayer.destroy(callback)
            }
        })
    }

    override fun getBuffered(): TimeRanges {
        // A new TimeRanges is built from the bridge's ranges on every call, so repeated reads
        // reflect the bridge's current state.
        return TimeRangesImpl.fromCoreTimeRanges(coreContentPlayerBridge.bufferedBridge)
    }

    override fun getCurrentProgramDateTime(): Date? {
            // The bridge value is a numeric epoch in milliseconds. toLong drops any fraction, so
            // 1234.9 becomes Date(1234), and null means no program date time is known.
            val epoch = coreContentPlayerBridge.currentProgramDateTimeEpoch
            when (epoch) {
                null -> return null
                else -> return Date(epoch.toLong())
            }
        }
    /**
     * A null value is ignored and the bridge keeps its previous epoch. Otherwise Date.time, in
     * milliseconds, is written back.
     */
    override fun setCurrentProgramDateTime(value: Date?) = value?.let {
            coreContentPlayerBridge.currentProgramDateTimeEpoch = it.time
        } ?: Unit

    override fun getCurrentTime(): Double = coreContentPlayerBridge.currentTime
    override fun setCurrentTime(value: Double) {
            coreContentPlayerBridge.setCurrentTime(value)
        }
    override fun getDuration(): Double = coreContentPlayerBridge.duration
    /**
     * Height and width here are the rendering target's size from viewsHolder. The decoded video's
     * size is read from the bridge by getVideoHeight and getVideoWidth.
     */
    override fun getHeight(): Int = viewsHolder.height
    override fun isMuted(): Boolean = coreContentPlayerBridge.isMuted
    override fun setMuted(value: Boolean) = coreContentPlayerBridge.setMuted(value)

    override fun getPlaybackRate(): Double = coreContentPlayerBridge.playbackRate
    override fun setPlaybackRate(value: Double) = coreContentPlayerBridge.setPlaybackRate(value)

    override fun getPlayed(): TimeRanges =
        TimeRangesImpl.fromCoreTimeRanges(coreContentPlayerBridge.playedBridge)

    /**
     * The bridge stores preload as a string. It is uppercased and matched by enum name, and a
     * string with no matching constant makes valueOf throw IllegalArgumentException. The setter
     * writes the enum name lowercased with Locale.ROOT.
     */
    override fun getPreload(): PreloadType = PreloadType.valueOf(coreContentPlayerBridge.preloadString.uppercase(Locale.getDefault()))
    override fun setPreload(value: PreloadType) = coreContentPlayerBridge.setPreloadString(value.name.lowercase(Locale.ROOT))

    override fun getReadyState(): ReadyState {
        // ReadyState.from maps the bridge's numeric ready state to the enum. onReadyStateChange
        // uses the same mapping.
        return ReadyState.from(coreContentPlayerBridge.readyStateNum)
    }

    override fun getSeekable(): TimeRanges =
        TimeRangesImpl.fromCoreTimeRanges(coreContentPlayerBridge.seekableBridge)

    override fun getSurface(): Surface? = viewsHolder.surface
    override fun getVideoHeight(): Int = coreContentPlayerBridge.videoHeight
    override fun getVideoWidth(): Int = coreContentPlayerBridge.videoWidth
    override fun getVolume(): Double = coreContentPlayerBridge.volume
    override fun setVolume(value: Double) = coreContentPlayerBridge.setVolume(value)
    override fun isEnded(): Boolean = coreContentPlayerBridge.isEnded
    override fun isPaused(): Boolean = coreContentPlayerBridge.isPaused
    override fun isSeeking(): Boolean = coreContentPlayerBridge.isSeeking

    override fun reset(callback: ResultCallback<Void?>?) {
        // The stored error is cleared at once, before the bridge has finished resetting, so
        // getError returns null while the reset is still pending.
        error = null
        coreContentPlayerBridge.reset(object : Callback<String> {
            override fun onSuccess(result: String?) {
                // The surface is cleared before the superclass reset on both outcomes, so a failed
                // bridge reset still releases the rendering target.
                viewsHolder.clearSurface()
                super@DefaultContentPlayer.reset(callback)
            }

            override fun onError(errorCode: ErrorCode, message: String) {
                viewsHolder.clearSurface()
                super@DefaultContentPlayer.reset(callback)
            }
        })
    }
    override fun setAspectRatio(aspectRatio : AspectRatio) {
        // Aspect ratio changes are ignored by this player.
    }

    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // The source is recorded even when it is null or when the bridge later reports an error.
        // Source and config are sent to the bridge as JSON.
        this.source = source
        coreContentPlayerBridge.setSource(
            ValsaFenSerializer.toJson(source),
            ValsaFenSerializer.toJson(config), ResultCallbackAdapter(callback)
        )
    }
    override fun setSurface(surface: Surface?) {
        // The surface goes only to the bridge. getSurface reads viewsHolder instead, so the two
        // can differ.
        coreContentPlayerBridge.setSurface(surface)
    }
    override fun getWidth(): Int = viewsHolder.width

    override fun play() {
        coreContentPlayerBridge.play()
    }

    override fun pause() {
        coreContentPlayerBridge.pause()
    }

    ////////////////////////////////////////
    /// EventsListener
    ////////////////////////////////////////
    override fun onCanPlay() {
        // Like most handlers below, this stamps the event with the current wall-clock time and
        // reads currentTime from the bridge when dispatching.
        dispatchEvent(CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), currentTime))
    }

    override fun onCanPlayThrough() {
        dispatchEvent(CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, Date(), currentTime))
    }

    override fun onContentProtectionError(
        errorType: Int,
        message: String,
        url: String,
        httpStatus: Int,
        httpStatusText: String,
        httpResponse: String,
        contentProtectionErrorCode: Int
    ) {
        // The numeric errorType becomes an ErrorCode through fromId. The HTTP details and the
        // content protection code are copied into the exception unchanged.
        dispatchEvent(
            ContentProtectionErrorEvent(
                PlayerEventTypes.CONTENTPROTECTIONERROR,
                Date(),
                ContentProtectionException(
                    ErrorCode.fromId(errorType),
                    message,
                    url,
                    httpStatus,
                    httpStatusText,
                    httpResponse,
                    contentProtectionErrorCode
                )
            )
        )
    }

    override fun onContentProtectionSuccess() {
        dispatchEvent(ContentProtectionSuccessEvent(PlayerEventTypes.CONTENTPROTECTIONSUCCESS, Date(), ""))
    }

    override fun onDurationChange(duration: Double) {
        dispatchEvent(DurationChangeEvent(PlayerEventTypes.DURATIONCHANGE, Date(), duration))
    }

    override fun onEnded() {
        dispatchEvent(EndedEventImpl(Date(), currentTime))
    }

    /**
     * The message is stored before dispatch, so listeners calling getError during the event
     * already see it.
     */
    override fun onError(errorCode: Int, message: String) {
        val valsaFenException = ValsaFenException(ErrorCode.fromId(errorCode), message)
        error = message
        dispatchEvent(PlayerErrorEvent(Date(), valsaFenException))
    }

    override fun onLoadStart() {
        dispatchEvent(LoadStartEvent(PlayerEventTypes.LOADSTART, Date()))
    }

    override fun onLoadedData() {
        dispatchEvent(LoadedDataEvent(PlayerEventTypes.LOADEDDATA, Date(), currentTime))
    }

    override fun onLoadedMetadata() {
        dispatchEvent(LoadedMetadataEventImpl(PlayerEventTypes.LOADEDMETADATA, Date(), currentTime))
    }

    override fun onMediaEncrypted(initDataType: String, initData: String) {
        dispatchEvent(
            MediaEncryptedEvent(
                PlayerEventTypes.ENCRYPTED,
                Date(),
                currentTime,
                initDataType,
                initData
            )
        )
    }

    override fun onNoSupportedRepresentationFound() {
        dispatchEvent(
            NoSupportedRepresentationFoundEvent(
                PlayerEventTypes.NOSUPPORTEDREPRESENTATIONFOUND,
                Date()
            )
        )
    }

    override fun onPause() {
        dispatchEvent(PauseEventImpl(Date(), currentTime))
    }

    override fun onPlay() {
        dispatchEvent(PlayEventImpl(Date(), currentTime))
    }

    override fun onPlaying() {
        dispatchEvent(PlayingEventImpl(Date(), currentTime))
    }

    override fun onProgress() {
        dispatchEvent(ProgressEvent(PlayerEventTypes.PROGRESS, Date(), currentTime))
    }

    /**
     * The rate argument is not used. The event reports playbackRate read back from the bridge.
     */
    override fun onRateChange(rate: Double) {
        dispatchEvent(
            RateChangeEventImpl(
                Date(),
                currentTime,
                playbackRate
            )
        )
    }

    /**
     * The time argument is ignored in favour of the bridge's currentTime, while readyState is
     * mapped through ReadyState.from.
     */
    override fun onReadyStateChange(time: Double, readyState: Int) {
        dispatchEvent(
            ReadyStateChangeEvent(
                Date(),
                currentTime,
                ReadyState.from(readyState)
            )
        )
    }

    override fun onResize(width: Int, height: Int) {
        // The new size goes to viewsHolder before the event is dispatched, because getWidth and
        // getHeight read from viewsHolder.
        viewsHolder.setSize(width, height)

        dispatchEvent(
            ResizeEvent(
                Date(),
                currentTime,
                width,
                height
            )
        )
    }

    override fun onSeeked(time: Double) {
        dispatchEvent(SeekedEventImpl(Date(), currentTime))
    }

    override fun onSeeking(time: Double) {
        dispatchEvent(SeekingEventImpl(Date(), currentTime))
    }

    /**
     * Unlike most handlers, this passes the time argument through rather than reading currentTime,
     * together with the playlist id that identifies the media playlist.
     */
    override fun onSegmentNotFound(time: Double, message: String, mediaPlaylistId: Int) {
        dispatchEvent(
            SegmentNotFoundEvent(
                PlayerEventTypes.SEGMENTNOTFOUND,
                Date(),
                time,
                message,
                mediaPlaylistId
            )
        )
    }

    override fun onSourceChange() {
        // Reports the source field most recently set by setSource, which may be null.
        dispatchEvent(SourceChangeEventImpl(Date(), source))
    }

    override fun onTimeUpdate(time: Double) {
        // The time argument is ignored. The event carries currentTime and currentProgramDateTime,
        // and the latter is null when the bridge has no epoch.
        dispatchEvent(TimeUpdateEventImpl(Date(), currentTime, currentProgramDateTime))
    }

    override fun onVolumeChange(volume: Double, isMuted: Boolean) {
        // The event carries the bridge's volume read through this.volume. The muted flag and the
        // volume argument are not passed on.
        dispatchEvent(VolumeChangeEvent(Date(), currentTime, this.volume))
    }

    override fun onWaiting() {
        // The bridge's waiting signal is reported as the start of buffering.
        dispatchEvent(BufferingStartEvent(Date(), currentTime))
    }

    /**
     * Turns a bridge Callback into a ResultCallback. Success and error both deliver null, so the
     * error code and message never reach the caller, and a null callback is simply skipped.
     */
    private class ResultCallbackAdapter(private val callback: ResultCallback<Void?>?) :
        Callback<String> {
        override fun onSuccess(result: String?) {
            callback?.onResult(null)
        }

        override fun onError(errorCode: ErrorCode, message: String) {
            callback?.onResult(null)
        }
    }

}
