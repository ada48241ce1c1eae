/*
 * Tracks playback state for CMCD reporting on a HESP live channel and adds CMCD headers to the
 * player's manifest, video and audio requests. The constructor registers listeners on the player,
 * its HESP API, the track lists, the channel events, the network client and the activity
 * lifecycle. Each event passes a new CmcdStateBuilder to updateState, which builds the previous
 * builder into the states list. A one-second loop refreshes the current builder's measurements
 * while the activity is visible. Video .hspc requests carry the collected states as Base64 JSON
 * and empty the list. destroy records a QUIT state, sends it to a "bye" URL beside the channel
 * URL, and unregisters every listener.
 */
package com.valsafen.android.internal.cmcd

import android.util.Base64
import android.util.Log
import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.WaitingEvent
import com.valsafen.android.api.event.player.theolive.PublicationLoadStartEvent
import com.valsafen.android.api.event.player.theolive.PublicationLoadedEvent
import com.valsafen.android.api.event.player.theolive.PublicationOfflineEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.player.theolive.Channel
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.android.internal.util2.TheoLogger
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.session.Session
import com.valsafen.android.internal.lifecycle.LifecycleManager
import theoliveevent.IntegrationEvent
import com.valsafen.android.internal.theoliveevent.IntentToFallbackEvent
import audiotrackevent.AudioTrackAddEvent
import qualityevent.ActiveQualityChangedEvent
import videotrackevent.VideoTrackAddEvent
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * stateBuilder always describes the current, open state, and states holds finished states that
 * have not been sent yet. The instance monitor guards stateBuilder, states and
 * requestSequenceNumber, because the main-thread event handlers, the IO metric loop and the
 * network interceptor all touch them.
 */
@OptIn(com.valsafen.android.api.annotations.ExperimentalValsaFenApi::class)
internal class CmcdProvider(
    private val player: ContentPlayer,
    private val network: NetworkClient,
    private val theoliveEvents: EventDispatcher<IntegrationEvent>,
    private val channel: Channel,
    private var session: Session,
    private val lifecycleManager: LifecycleManager
) {
    /**
     * The metric loop and destroy's final flush are launched in this Main scope; it is cancelled
     * only after that flush finishes.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    /**
     * updateState appends to this list and getStatesPayload empties it after serializing, so it
     * grows until a video .hspc request or the quit flush drains it.
     */
    private val states = mutableListOf<CmcdState>()
    /**
     * This is non-null while a loop runs, so startMetricLoop can refuse to launch a second loop.
     */
    private var metricsLoopTimer: Job? = null

    /**
     * The first PLAYING event sets this and nothing resets it; it gates the HESP seek states and
     * becomes the inverted startup flag in the request header.
     */
    private var didFirstPlaying = false
    /**
     * A goLive or latency-recovery callback sets this and PLAYING clears it, so repeated seek
     * callbacks before playback resumes add only one SEEKING state.
     */
    private var isSeeking = false
    /**
     * A WAITING event that arrives while the activity is paused is recorded with the reason
     * "invisible".
     */
    private var isVisible = true

    /**
     * This is filled when the publication has loaded; if it is still null or empty,
     * updateToQuitStateAndFlush records QUIT but sends nothing.
     */
    private var byeUrl: String? = null
    private var stateBuilder: CmcdStateBuilder

    /**
     * Incremented under the monitor once per CMCD-tagged request, so the first tagged request
     * reports 1.
     */
    var requestSequenceNumber = 0

    /**
     * Pausing the activity stops measurement updates and resuming starts a new loop; the isVisible
     * flag follows the same calls.
     */
    private val lifecycleListener = object : LifeCycleListener {
        override fun onTPVActivityPause() {
            isVisible = false
            stopMetricLoop()
        }

        override fun onTPVActivityResume() {
            isVisible = true
            startMetricLoop()
        }
    }

    /**
     * Returns the track whose qualities describe the object: the first video track, or the first
     * enabled audio track. Manifest and other objects get null, so their object header has no
     * bitrate fields.
     */
    fun selectTrack(type: CmcdObjectType): MediaTrack? {
        return when (type) {
            CmcdObjectType.VIDEO_ONLY -> {
                player.videoTracks.firstOrNull()
            }
            CmcdObjectType.AUDIO_ONLY -> {
                player.audioTracks.firstOrNull { it.isEnabled }
            }
            else -> null
        }
    }

    /**
     * The checks run in order, so "/x/audio/manifest.json" is MANIFEST, "/x/video/seg.hspc" is
     * VIDEO_ONLY, and "/x/img.png" is OTHER.
     */
    fun getObjectType(url: URL): CmcdObjectType {
        return when {
            url.path.endsWith("manifest.json", ignoreCase = true) -> {
                CmcdObjectType.MANIFEST
            }
            url.path.contains("/video/", ignoreCase = true) -> {
                CmcdObjectType.VIDEO_ONLY
            }
            url.path.contains("/audio/", ignoreCase = true) -> {
                CmcdObjectType.AUDIO_ONLY
            }
            else -> CmcdObjectType.OTHER
        }
    }

    private val networkInterceptor = object : HTTPInterceptor {
        override suspend fun onRequest(request: InterceptableHTTPRequest) {
            // The header work runs on the IO dispatcher.
            withContext(Dispatchers.IO) {
                // Create CMCD headers
                val objectType = getObjectType(request.url)
                // Requests of type OTHER get no CMCD headers and do not use up a sequence number.
                if (objectType === CmcdObjectType.OTHER) {
                    return@withContext
                }

                // One request at a time, so each gets its own number, and the states can't change
                // on the main thread while they are sent.
                synchronized(this@CmcdProvider) {
                    // The increment happens before the headers are built, so the request header
                    // carries this request's own number.
                    requestSequenceNumber++

                    request.headers.putAll(
                        mapOf(
                            CmcdHeaderKeys.REQUEST.key to getRequestHeader(),
                            CmcdHeaderKeys.OBJECT.key to getObjectHeader(objectType),
                            CmcdHeaderKeys.STATUS.key to getStatusHeader(),
                            CmcdHeaderKeys.SESSION.key to getSessionHeader()
                        )
                    )

                    // getStatesPayload is @Synchronized on the same monitor, and the monitor is
                    // re-entrant, so calling it while the lock is held does not block.
                    if (objectType.value == CmcdObjectType.VIDEO_ONLY.value && request.url.path.endsWith(".hspc", ignoreCase = true)) {
                        request.headers.putAll(getStatesPayload())
                    }
                }
            }
        }
    }

    /**
     * Each callback records at most one SEEKING state per seek, and only after playback has first
     * started.
     */
    private val hespEventListener = object : HespApi.EventListener {
        override fun onGoLive() {
            if (didFirstPlaying && !isSeeking) {
                isSeeking = true
                updateState(
                    CmcdStateBuilder(
                        cmcdStateType = CmcdStateType.SEEKING,
                        stateTypeReason = "goLive",
                        player = player
                    )
                )
            }
        }

        override fun onLatencyRecoverySeek() {
            if (didFirstPlaying && !isSeeking) {
                isSeeking = true
                updateState(
                    CmcdStateBuilder(
                        cmcdStateType = CmcdStateType.SEEKING,
                        stateTypeReason = "latencyRecovery",
                        player = player
                    )
                )
            }
        }
    }

    /**
     * The listeners are kept in fields so that destroy can remove the same instances it
     * registered.
     */
    private val onAddVideoTrackListener = EventListener<VideoTrackAddEvent> {
        onAddVideoTrack(it)
    }

    private val onAddAudioTrackListener = EventListener<AudioTrackAddEvent> {
        onAddAudioTrack(it)
    }

    private val onChannelOfflineListener = EventListener<PublicationOfflineEvent> {
        onChannelOffline(it)
    }

    private val onIntentToFallbackListener = EventListener<IntentToFallbackEvent> {
        onIntentToFallback(it)
    }

    private val onLoadChannelListener = EventListener<PublicationLoadStartEvent> {
        onLoadChannel(it)
    }

    private val onLoadedChannelListener = EventListener<PublicationLoadedEvent> {
        onChannelLoaded(it)
    }

    private val onPauseListener = EventListener<PauseEvent> {
        onPause(it)
    }

    private val onPlayingListener = EventListener<PlayingEvent> {
        onPlaying(it)
    }

    private val onWaitingListener = EventListener<WaitingEvent> {
        onWaiting(it)
    }

    /**
     * The initial state is STARTING with the reason "loadchannel". The metric loop starts at once,
     * without checking whether the activity is visible.
     */
    init {
        lifecycleManager.addListener(lifecycleListener)
        player.addEventListener(PlayerEventTypes.PLAYING, onPlayingListener)
        player.addEventListener(PlayerEventTypes.WAITING, onWaitingListener)
        player.addEventListener(PlayerEventTypes.PAUSE, onPauseListener)
        player.hespApi.addEventListener(hespEventListener)
        network.addHTTPInterceptor(networkInterceptor)
        player.videoTracks.addEventListener(VideoTrackListEventTypes.ADDTRACK, onAddVideoTrackListener)
        player.audioTracks.addEventListener(AudioTrackListEventTypes.ADDTRACK, onAddAudioTrackListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.INTENTTOFALLBACK, onIntentToFallbackListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.PUBLICATIONLOADSTART, onLoadChannelListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.PUBLICATIONLOADED, onLoadedChannelListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.PUBLICATIONOFFLINE, onChannelOfflineListener)

        stateBuilder = CmcdStateBuilder(
            cmcdStateType = CmcdStateType.STARTING,
            stateTypeReason = "loadchannel",
            player = player
        )
        startMetricLoop()
    }

    /**
     * Attached to every video and audio track when it is added; destroy detaches it only from the
     * tracks present at that time.
     */
    private val onActiveQualityChangedListener = EventListener<ActiveQualityChangedEvent> {
        onActiveQualityChanged(it)
    }

    private fun onAddVideoTrack(event: VideoTrackAddEvent) {
        event.track.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener)
    }

    private fun onAddAudioTrack(event: AudioTrackAddEvent) {
        event.track.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener)
    }

    /**
     * ENDED is recorded without a reason.
     */
    private fun onChannelOffline(event: PublicationOfflineEvent) {
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.ENDED,
                player = player
            )
        )
    }

    /**
     * The player's error at the moment of fallback is captured into the new STARTING state.
     */
    private fun onIntentToFallback(event: IntentToFallbackEvent) {
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.STARTING,
                stateTypeReason = "fallback",
                error = player.error,
                player = player
            )
        )
    }

    private fun onLoadChannel(event: PublicationLoadStartEvent) {
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.STARTING,
                stateTypeReason = "loadChannel",
                player = player
            )
        )
    }

    private fun onChannelLoaded(event: PublicationLoadedEvent) {
        // Computed when the publication has loaded, so it reflects the channel URL at that point;
        // the quit flush uses it later.
        byeUrl = getByeUrl()
    }

    private fun onPause(event: PauseEvent) {
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.PAUSED,
                player = player
            )
        )
    }

    private fun onPlaying(event: PlayingEvent) {
        didFirstPlaying = true
        // Clearing this lets a later goLive or latency-recovery callback record a new SEEKING
        // state.
        isSeeking = false
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.PLAYING,
                player = player
            )
        )
    }

    private fun onWaiting(event: WaitingEvent) {
        // A WAITING event during a player seek is not recorded as rebuffering.
        if (player.isSeeking) {
            return
        }
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.REBUFFERING,
                stateTypeReason = if (isVisible) null else "invisible",
                player = player
            )
        )
    }

    private fun onActiveQualityChanged(event: ActiveQualityChangedEvent) {
        val videoTrack = player.videoTracks.firstOrNull()
        val audioTrack = player.audioTracks.firstOrNull { it.isEnabled }

        // Without both a video track and an enabled audio track there are no quality ids to
        // compare, so the change is ignored.
        if (videoTrack == null || audioTrack == null) {
            return
        }

        // If the state is already PLAYING with the same video and audio quality ids, nothing is
        // recorded. This stops a quality event that changes no ids from splitting one PLAYING
        // state in two.
        if (stateBuilder.cmcdStateType == CmcdStateType.PLAYING &&
            stateBuilder.videoTrackId == videoTrack.activeQuality?.id &&
            stateBuilder.audioTrackId == audioTrack.activeQuality?.id
        ) {
            return
        }

        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.PLAYING,
                player = player
            )
        )
    }

    @Synchronized
    fun updateState(stateBuilder: CmcdStateBuilder) {
        // The outgoing builder is built into the list before it is replaced. Swapping first would
        // lose the state that just ended.
        states += this.stateBuilder.build()
        this.stateBuilder = stateBuilder
    }

    fun startMetricLoop() {
        if (metricsLoopTimer == null) {
            // The loop is launched from the Main scope but runs on IO. Each tick updates the
            // current builder under the monitor and then waits 1000 ms; cancelling the job ends it
            // at the next delay.
            metricsLoopTimer = scope.launch(Dispatchers.IO) {
                while (isActive) {
                    synchronized(this@CmcdProvider) { stateBuilder.updateMeasurement() }
                    delay(1000)
                }
            }
        }
    }

    fun stopMetricLoop() {
        // Clearing the field lets the next startMetricLoop launch a new loop; when nothing is
        // running, this call does nothing.
        metricsLoopTimer?.cancel()
        metricsLoopTimer = null
    }

    fun getRequestHeader(): String {
        // Buffer, target and latency are turned from seconds to milliseconds before rounding; for
        // example, a targetOffset of 1.5 becomes hectoRound(1500).
        val bufferLength = hectoRound(calculateRemainingBuffer(player))
        val targetBufferLength = player.latencyManager.currentLatencyConfiguration?.let { hectoRound(it.targetOffset * 1000) }
        // A rounded latency of zero or less is reported as null rather than as a value.
        val latency = player.latencyManager.currentLatency?.let {
            val latencyMs = hectoRound(it * 1000)
            if (latencyMs > 0) latencyMs else null
        }
        // The bandwidth estimate is divided by 1000 before rounding, and a result of zero or less
        // becomes null.
        val measuredThroughput = hectoRound(player.metrics.currentBandwidthEstimate / 1000).let { if (it > 0) it else null }
        return CmcdSerializer.serializeNonNullHeaderValues(
            mapOf(
                CmcdKeys.BUFFER_LENGTH.key to bufferLength,
                CmcdKeys.TARGET_BUFFER_LENGTH.key to targetBufferLength,
                CmcdKeys.LATENCY.key to latency,
                CmcdKeys.MEASURED_THROUGHPUT.key to measuredThroughput,
                CmcdKeys.STATE_TYPE.key to stateBuilder.cmcdStateType.value,
                CmcdKeys.STARTUP.key to !didFirstPlaying,
                CmcdKeys.THEO_SEQUENCE_NUMBER.key to requestSequenceNumber
            )
        )
    }

    fun getObjectHeader(type: CmcdObjectType): String {
        val track = selectTrack(type)
        // Top bitrate is read from the first quality and lowest bitrate from the last, each as
        // bandwidth divided by 1000, then rounded.
        val topBitrate = track?.let { hectoRound((it as MediaTrackImpl<out Quality>).qualities.first().bandwidth / 1000.0) }
        val lowestBitrate = track?.let { hectoRound((it as MediaTrackImpl<out Quality>).qualities.last().bandwidth / 1000.0) }
        return CmcdSerializer.serializeNonNullHeaderValues(
            mapOf(
                CmcdKeys.ENCODED_BITRATE.key to track?.activeQuality?.bandwidth?.div(1000.0)?.let { hectoRound(it) },
                CmcdKeys.OBJECT_TYPE.key to type.value,
                CmcdKeys.TOP_BITRATE.key to topBitrate,
                CmcdKeys.LOWEST_BITRATE.key to lowestBitrate
            )
        )
    }

    fun getStatusHeader(): String {
        val playerWidth = player.videoWidth
        val playerHeight = player.videoHeight
        // A width or height of zero or less is sent as null.
        return CmcdSerializer.serializeNonNullHeaderValues(
            mapOf(
                CmcdKeys.THEO_CLIENT_WIDTH.key to if (playerWidth > 0) playerWidth else null,
                CmcdKeys.THEO_CLIENT_HEIGHT.key to if (playerHeight > 0) playerHeight else null
            )
        )
    }

    fun getSessionHeader(): String {
        // The external session id and the channel name are cut to 128 characters; the CMCD version
        // is fixed at 2.
        return CmcdSerializer.serializeNonNullHeaderValues(
            mapOf(
                CmcdKeys.STREAMING_FORMAT.key to StreamingFormat.HESP.value,
                CmcdKeys.SESSION_ID.key to session.sessionId,
                CmcdKeys.STREAM_TYPE.key to StreamType.LIVE.value,
                CmcdKeys.VERSION.key to 2,
                CmcdKeys.THEO_EXTERNAL_ID.key to session.externalSessionId?.take(128),
                CmcdKeys.THEO_CHANNEL_NAME.key to channel.name.take(128),
                CmcdKeys.THEO_VERSION.key to "8.12.1",
                CmcdKeys.THEO_PLATFORM.key to "android",
                CmcdKeys.THEO_USER_ID.key to session.userId
            )
        )
    }

    @Synchronized
    fun getStatesPayload(): Map<String, String> {
        // Until the first video track has an active quality, this returns an empty map and the
        // states keep piling up.
        return player.videoTracks.firstOrNull()?.activeQuality?.let {
            // Make sure our latest state is stored before flushing
            updateState(stateBuilder.cloneAndReset())
            val stateJson = ValsaFenSerializer.toJson(states)
            // NO_WRAP keeps line breaks out of the Base64 text, so it fits in a single header
            // value.
            val statePayload = Base64.encodeToString(stateJson.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
            val payload =
                mapOf(
                    CmcdHeaderKeys.STATES.key to statePayload
                )
            states.clear() // Clear the states after constructing the payload.
            payload
        } ?: LinkedHashMap()
    }

    suspend fun updateToQuitStateAndFlush() {
        // QUIT is recorded even when there is no bye URL, but in that case it stays in the list
        // unsent.
        updateState(
            CmcdStateBuilder(
                cmcdStateType = CmcdStateType.QUIT,
                player = player
            )
        )

        if (byeUrl.isNullOrEmpty()) {
            return
        }

        // The third argument passes the states payload map, so the collected states travel to the
        // bye endpoint with this request.
        val request = network.createInterceptableRequest(
            "GET",
            URL(byeUrl),
            getStatesPayload()
        )
        // A failure to send is logged only when logging is enabled and is not rethrown, so
        // destroy's coroutine still goes on to cancel the scope.
        try {
            request.open()
        } catch (e: Exception) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.e("THEO_Live", "Error sending CMCD states for bye ${e.message}")
            }
        }
    }

    /**
     * "bye" is resolved relative to the channel URL, so a channel path "/a/b/chan" gives
     * "/a/b/bye" and "/a/b/" also gives "/a/b/bye".
     */
    fun getByeUrl(): String? {
        val url = this.channel.url
        if (url.isNullOrEmpty()) {
            return null
        }
        val channelUrl = URL(url)
        val pathSegments = channelUrl.path.split("/")
        if (pathSegments.isEmpty()) {
            return null
        }
        return URL(channelUrl, "bye").toString()
    }

    fun destroy() {
        // The loop stops first, so no measurement update races with the QUIT state.
        stopMetricLoop()

        // Send the quit state in the scope, then cancel the scope once finished.
        scope.launch {
            this@CmcdProvider.updateToQuitStateAndFlush()
            scope.cancel()
        }

        lifecycleManager.removeListener(lifecycleListener)
        player.removeEventListener(PlayerEventTypes.PLAYING, onPlayingListener)
        player.removeEventListener(PlayerEventTypes.WAITING, onWaitingListener)
        player.removeEventListener(PlayerEventTypes.PAUSE, onPauseListener)
        player.hespApi.removeEventListener(hespEventListener)
        network.removeHTTPInterceptor(networkInterceptor)
        player.videoTracks.removeEventListener(VideoTrackListEventTypes.ADDTRACK, onAddVideoTrackListener)
        player.audioTracks.removeEventListener(AudioTrackListEventTypes.ADDTRACK, onAddAudioTrackListener)
        player.videoTracks.forEach { it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener) }
        player.audioTracks.forEach { it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener) }
        theoliveEvents.removeEventListener(TheoLiveEventTypes.INTENTTOFALLBACK, onIntentToFallbackListener)
        theoliveEvents.removeEventListener(TheoLiveEventTypes.PUBLICATIONLOADSTART, onLoadChannelListener)
        theoliveEvents.removeEventListener(TheoLiveEventTypes.PUBLICATIONLOADED, onLoadedChannelListener)
        theoliveEvents.removeEventListener(TheoLiveEventTypes.PUBLICATIONOFFLINE, onChannelOfflineListener)
    }
}
