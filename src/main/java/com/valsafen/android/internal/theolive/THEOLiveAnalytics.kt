/*
 * Collects playback analytics for a live player and posts them as JSON beacons to an analytics
 * endpoint. Player, track, lifecycle and HESP listeners append numbered events to an in-memory
 * list through recordEvent. A main-looper handler runs sampleMetrics every SAMPLE_INTERVAL to
 * gather buffer, bandwidth and latency figures, and runs sendEvents every BEACON_INTERVAL to fold
 * those figures into one payload and then clear them. start registers the listeners and schedules
 * both loops; stop flushes any pending events, clears state and cancels everything. Whether
 * sending happens depends on the config flag and on the loaded publication's insights setting.
 */
package com.valsafen.android.internal.theolive

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.RateChangeEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.event.player.WaitingEvent
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.theolive.analytics.AnalyticsData
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.android.internal.publication.Endpoint
import com.valsafen.android.internal.publication.Publication
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.session.Session
import com.valsafen.android.internal.stats.LatencyAverage
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.util2.TheoLogger as LogConfig
import java.net.URL
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import qualityevent.ActiveQualityChangedEvent
import videotrackevent.VideoTrackAddEvent
import trackevent.VideoTrackRemoveEvent

class THEOLiveAnalytics(
    private val player: ContentPlayer,
    private val network: NetworkClient,
    private val config: THEOLiveConfig,
    private val session: Session,
    private val lifecycleManager: LifecycleManager
) {
    /**
     * SupervisorJob keeps one failed send from cancelling the scope, so later sends still launch.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Buffered events since the last beacon; sendEvents copies and then empties it.
     */
    private val storedEvents = mutableListOf<StoredEvent>()
    /**
     * Seconds of buffer ahead of the playhead, one entry per sample while any range is buffered.
     */
    private val storedBufferSizes = mutableListOf<Double>()
    private val storedBandwidthSizes = mutableListOf<Int>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Infinite sentinels, so the first sample replaces both; sendEvents resets them after each
     * beacon.
     */
    private var minLatency = Double.POSITIVE_INFINITY
    private var maxLatency = Double.NEGATIVE_INFINITY
    private var averageLatency = LatencyAverage()
    private var hasStartedListening = false
    /**
     * Only recordEvent changes this, by incrementing, so numbering keeps rising across beacons and
     * across stop and start on the same instance.
     */
    private var eventSequenceNumber = 0
    private var publication: Publication? = null
    /**
     * Wall-clock millis when the current stall began, or null when no stall is open.
     */
    private var stallingSince: Long? = null
    private var previousQualityBandwidth: Long? = null
    /**
     * Set at construction, so a playing event with no prior play measures from when this object
     * was created.
     */
    private var lastPlayTime: Long = System.currentTimeMillis()
    /**
     * False after pause or channel load, until the first playing event; it also selects the
     * "playback" or "after-pause" label.
     */
    private var didFirstPlayingAfterPause = false
    /**
     * Zero means no recovery seek yet, so the first go-live is never suppressed.
     */
    private var lastLatencyRecoverySeek = 0L
    private var analyticsUrl = config.analyticsUrl ?: "https://analytics.example/"

    /************************
     *
     *    LISTENERS
     *
     *************************/

    private val onPlayerError = EventListener<ErrorEvent> {
        recordEvent(
            AnalyticsEventType.ERROR, mapOf(
                "message" to it.errorObject.message
            )
        )
    }

    private val onPlayerRateChange = EventListener<RateChangeEvent> {
        // May be null; the rounded value sent is then null as well.
        val latency = player.latencyManager.currentLatency

        recordEvent(
            AnalyticsEventType.PLAYBACK_RATE_CHANGE, mapOf(
                "rate" to it.playbackRate,
                "latency" to latency?.roundTwoDecimals(),
            )
        )
    }

    private val onPlay = EventListener<PlayEvent> {
        lastPlayTime = System.currentTimeMillis()
        recordEvent(AnalyticsEventType.PLAY)
    }

    private val onPlaying = EventListener<PlayingEvent> {
        // Read before setting, so the else branch only runs for the first playing event after
        // pause or channel load.
        val wasPlayingBefore = didFirstPlayingAfterPause
        didFirstPlayingAfterPause = true

        if (wasPlayingBefore) {
            val activeQualityBandwidth = getActiveVideoTrack()?.activeQuality?.bandwidth ?: -1
            recordEvent(
                AnalyticsEventType.PLAYING, mapOf(

                    "activeQuality" to activeQualityBandwidth
                )
            )
        } else { // There was a play event before
            // Example: play at 1000 ms and playing at 1800 ms give timeSincePlay 800.
            val timeSincePlay = System.currentTimeMillis() - lastPlayTime
            val activeQualityBandwidth = getActiveVideoTrack()?.activeQuality?.bandwidth ?: -1
            recordEvent(
                AnalyticsEventType.PLAYING, mapOf(
                    "timeSincePlay" to timeSincePlay,
                    "activeQuality" to activeQualityBandwidth
                )
            )
        }
    }

    private val onPause = EventListener<PauseEvent> {
        recordEvent(AnalyticsEventType.PAUSE)
        didFirstPlayingAfterPause = false
    }

    private val onWaiting = EventListener<WaitingEvent> {
        // Only one STALL_START per stall; later waiting events are ignored until a time update
        // closes it.
        if (isStalling()) {
            return@EventListener // one at a time
        }

        stallingSince = System.currentTimeMillis()
        recordEvent(
            AnalyticsEventType.STALL_START, mapOf(
                "when" to if (didFirstPlayingAfterPause) {
                    "playback"
                } else {
                    "after-pause"
                }
            )
        )
    }

    private val onTimeUpdate = EventListener<TimeUpdateEvent> {
        // A time update ends an open stall and every other one is ignored.
        if (stallingSince == null) {
            return@EventListener // no stall active currently
        }

        val stallingTime = System.currentTimeMillis()
        // Example: a stall from 10000 ms that ends at 12500 ms gives 2.5 seconds.
        val stallDuration = (stallingTime - stallingSince!!).toDouble() / 1000.0
        stallingSince = null

        recordEvent(
            AnalyticsEventType.STALL_END, mapOf(
                "stallDuration" to stallDuration
            )
        )
    }

    // One listener forwards active quality changes to onActiveQualityChanged, so a removed track
    // can drop the same instance it was given.
    private val activeQualityListener = ActiveQualityChangeListener(this)

    private val onAddTrack = EventListener<VideoTrackAddEvent> {
        // Each added track gets the shared listener, so onRemoveTrack can detach that exact
        // instance.
        it.track.addEventListener(
            VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
            activeQualityListener
        )
        // Qualities come from the first track in the list, not the event's track, and the list is
        // null when there are no tracks.
        val qualities = getActiveVideoTrack()?.qualities?.map { q ->
            mapOf(
                "id" to q.id, "bandwidth" to q.bandwidth, "label" to q.name
            )
        }
        recordEvent(
            AnalyticsEventType.QUALITIES, mapOf(
                "qualities" to qualities
            )
        )
    }

    private val onRemoveTrack = EventListener<VideoTrackRemoveEvent> {
        it.track.removeEventListener(
            VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
            activeQualityListener
        )
    }

    private val lifecycleListener = object : LifeCycleListener {

        override fun onTPVActivityPause() {
            onVisibilityChanged(Visibility.HIDDEN)
        }

        override fun onTPVActivityResume() {
            onVisibilityChanged(Visibility.VISIBLE)
        }
    }

    private val hespEventListener = object : HespApi.EventListener {
        override fun onGoLive() {
            // A go-live within 100 ms of a latency recovery seek is not recorded as a separate
            // live seek; for example, recovery at 1000 ms and go-live at 1050 ms gives 50 ms and
            // it is skipped.
            if (System.currentTimeMillis() - lastLatencyRecoverySeek > 100) {
                val seek = if (didFirstPlayingAfterPause) "playback" else "after-pause"
                recordEvent(
                    AnalyticsEventType.LIVE_SEEK, mapOf(
                        "when" to seek
                    )
                )
            }
        }

        override fun onLatencyRecoverySeek() {
            // Timestamp read by onGoLive to suppress the go-live that follows right after this
            // seek.
            lastLatencyRecoverySeek = System.currentTimeMillis()
            val seek = if (didFirstPlayingAfterPause) "playback" else "after-pause"
            recordEvent(
                AnalyticsEventType.LATENCY_RECOVERY_SEEK, mapOf(
                    "when" to seek
                )
            )
        }
    }


    /************************
     *
     *    RECORD EVENTS
     *
     *************************/

    fun recordEvent(type: AnalyticsEventType, params: Map<String, Any?>? = null) {
        // Stamps each event with the next sequence number and the player's current time; it only
        // buffers locally and sends nothing.
        storedEvents.add(
            StoredEvent(
                type, eventSequenceNumber++, player.currentTime, params
            )
        )
    }

    fun getActiveVideoTrack(): MediaTrack? {
        // Always the first video track; null when the list is empty.
        if (player.videoTracks.length() > 0) {
            @Suppress("UNCHECKED_CAST")
            return player.videoTracks.getItem(0) as MediaTrack
        }

        return null
    }

    fun onActiveQualityChanged(event: ActiveQualityChangedEvent) {
        // The first change reports "from" as null, and later changes report the bandwidth stored
        // here by the previous change.
        val bandwidth = (event.quality as VideoQuality).bandwidth
        recordEvent(
            AnalyticsEventType.QUALITY_CHANGE, mapOf(
                "from" to previousQualityBandwidth, "to" to bandwidth
            )
        )
        previousQualityBandwidth = bandwidth
    }

    fun onVisibilityChanged(visibility: Visibility) {
        // Called from the lifecycle listener: activity pause sends HIDDEN and resume sends
        // VISIBLE.
        recordEvent(
            AnalyticsEventType.VISIBILITY_CHANGE, mapOf(
                "visibility" to visibility
            )
        )
    }

    /************************
     *
     *    QUEUE
     *
     *************************/

    fun sampleMetrics() {
        val buffered = player.buffered
        if (buffered.length > 0) {
            val currentTime = player.currentTime
            // Buffer ahead is the end of the last buffered range minus the playhead; for example,
            // an end of 42.0 with a current time of 39.5 gives 2.5.
            val bufferEnd = buffered.getEnd(buffered.length - 1)
            storedBufferSizes.add(bufferEnd - currentTime)
        }

        val metrics = player.metrics
        // A missing metrics object or estimate is stored as 0, so a sample is added on every tick.
        storedBandwidthSizes.add(metrics?.currentBandwidthEstimate?.toInt() ?: 0)

        player.latencyManager.currentLatency?.let { latency ->
            if (!player.isPaused) {
                minLatency = min(minLatency, latency)
                maxLatency = max(maxLatency, latency)

                // Add a sample to the running average of latencies
                averageLatency.addSample(latency)
            }
        }

        // Reschedules itself on the main handler; the loop only ends when stop clears the
        // handler's callbacks.
        handler.postDelayed({ sampleMetrics() }, SAMPLE_INTERVAL)
    }

    fun sendEvents() {
        if (LogConfig.IS_LOGGING_ENABLED) Log.d("THEO_Live", "sendEvents")
        val activeQualityBandwidth = getActiveVideoTrack()?.activeQuality?.bandwidth ?: -1

        // The summary event is added before the payload is built, so it goes out in this same
        // beacon.
        recordEvent(
            AnalyticsEventType.BEACON, mapOf(
                "activeQuality" to activeQualityBandwidth,
                "averageLatency" to averageLatency.average.roundTwoDecimals(),
                "minLatency" to minLatency.roundTwoDecimals(),
                "maxLatency" to maxLatency.roundTwoDecimals()
            )
        )
        // Resetting here makes each beacon's latency stats cover only its own interval.
        averageLatency = LatencyAverage()
        minLatency = Double.POSITIVE_INFINITY
        maxLatency = Double.NEGATIVE_INFINITY


        val lastLoadedChannelId = this.publication?.id ?: ""
        // events is a new list from toList, so clearing storedEvents below does not change what
        // the coroutine serializes.
        val event = BeaconPayload(
            channel = lastLoadedChannelId,
            sessionId = session.sessionId,
            externalSessionId = session.externalSessionId,
            userId = session.userId,
            latency = player.latencyManager.currentLatency,
            averageBandwidth = storedBandwidthSizes.average().roundTwoDecimals()
                ?.toLong(),
            droppedFrames = 0L,
            averageBuffer = storedBufferSizes.average().roundTwoDecimals(),
            isPaused = player.isPaused,
            events = storedEvents.toList()
        )
        // Sending is asynchronous and its result is not checked; the buffers are cleared whether
        // or not the request succeeds.
        sendAnalytics(event)
        storedBandwidthSizes.clear()
        storedBufferSizes.clear()
        storedEvents.clear()
    }


    /************************
     *
     *    SAMPLING
     *
     *************************/

    fun sendBeaconAndReschedule() {
        sendEvents()
        // Sends first and then schedules the next run, so beacons are BEACON_INTERVAL apart after
        // each send.
        handler.postDelayed({ sendBeaconAndReschedule() }, BEACON_INTERVAL)
    }

    /************************
     *
     *    METHODS
     *
     *************************/

    fun onChannelInfoLoaded(publication: Publication, hesp: Boolean) {
        // Set before sending so isAnalyticsEnabled already applies this publication's insights
        // setting.
        this.publication = publication
        // The next playing event then reports timeSincePlay, and stall or seek events are labelled
        // "after-pause".
        didFirstPlayingAfterPause = false
        // reset
        lastLatencyRecoverySeek = 0L
        sendAnalytics(
            ChannelInfoEvent(
                channel = publication.id,
                sessionId = session.sessionId,
                externalSessionId = session.externalSessionId,
                hesp = hesp,
            )
        )
        recordEvent(AnalyticsEventType.CHANNEL_INFO_LOADED)
    }

    fun onFallback() {
        recordEvent(AnalyticsEventType.FALLBACK, null)
    }

    fun onIntentToFallback() {
        recordEvent(AnalyticsEventType.INTENT_TO_FALLBACK, null)
    }

    fun onSourceLoaded(endpoint: Endpoint) {
        // With analytics disabled, only sources hosted on fastly.net are accepted
        if (!isAnalyticsEnabled()) {
            // Uri.parse yields a null host for strings without an authority, which counts as not
            // accepted.
            val host = Uri.parse(endpoint.src).host
            if (host == null || !host.endsWith("fastly.net")) {
                // The throw happens before recordEvent, so a rejected source records no
                // SOURCE_LOADED event.
                throw AnalyticsDisabledException()
            }
        }
        recordEvent(
            AnalyticsEventType.SOURCE_LOADED, mapOf(
                "src" to endpoint.src,
                "type" to endpoint.type
            )
        )
    }

    fun sendAnalytics(data: AnalyticsData) {
        // Disabled analytics drops the payload silently; events still build up locally and are
        // cleared by the next beacon.
        if (!isAnalyticsEnabled()) {
            return
        }
        // Runs on the Default dispatcher, off the main thread that records and clears events.
        scope.launch {
            try {
                if (LogConfig.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Sending analytics request : $data")
                val request = network.createInterceptableRequest(
                    "POST",
                    URL(analyticsUrl),
                    mapOf(
                        "Content-Type" to "application/json"
                    ),
                    ValsaFenSerializer.toJson(data).toByteArray()
                )
                // use closes the request once open returns or throws.
                request.use { it.open() }
            } catch (e: Exception) {
                // Failures are only logged, and only when logging is on; nothing is retried.
                if (LogConfig.IS_LOGGING_ENABLED) Log.e(
                    "THEO_Live",
                    "Error sending analytics request with error message ${e.message}"
                )
            }
        }
    }

    /*
     * Register analytics listeners
     */
    fun registerListeners() {
        // The order does not matter; each listener is a stored instance, so unregisterListeners
        // can remove the same objects.
        player.addEventListener(PlayerEventTypes.ERROR, onPlayerError)
        player.videoTracks.addEventListener(VideoTrackListEventTypes.ADDTRACK, onAddTrack)
        player.videoTracks.addEventListener(VideoTrackListEventTypes.REMOVETRACK, onRemoveTrack)
        player.addEventListener(PlayerEventTypes.RATECHANGE, onPlayerRateChange)
        lifecycleManager.addListener(lifecycleListener)
        player.addEventListener(PlayerEventTypes.PLAYING, onPlaying)
        player.addEventListener(PlayerEventTypes.PLAY, onPlay)
        player.addEventListener(PlayerEventTypes.PAUSE, onPause)
        player.addEventListener(PlayerEventTypes.WAITING, onWaiting)
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, onTimeUpdate)
        // Without a HESP API, no go-live or recovery-seek events are recorded.
        player.hespApi?.addEventListener(hespEventListener)
    }

    /*
     * Remove listeners
     */
    fun unregisterListeners() {
        // Mirrors registerListeners with the same instances; each removal needs its matching add
        // to have happened.
        lifecycleManager.removeListener(lifecycleListener)
        player.removeEventListener(PlayerEventTypes.ERROR, onPlayerError)
        player.videoTracks.removeEventListener(VideoTrackListEventTypes.ADDTRACK, onAddTrack)
        player.videoTracks.removeEventListener(VideoTrackListEventTypes.REMOVETRACK, onRemoveTrack)
        player.removeEventListener(PlayerEventTypes.RATECHANGE, onPlayerRateChange)
        player.removeEventListener(PlayerEventTypes.PLAYING, onPlaying)
        player.removeEventListener(PlayerEventTypes.PLAY, onPlay)
        player.removeEventListener(PlayerEventTypes.PAUSE, onPause)
        player.removeEventListener(PlayerEventTypes.WAITING, onWaiting)
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, onTimeUpdate)
        player.hespApi?.removeEventListener(hespEventListener)

    }

    fun start() {
        // Repeated starts are ignored, so listeners and loops are never doubled.
        if (hasStartedListening) {
            return
        }

        hasStartedListening = true
        registerListeners()

        // Both loops first run after a full interval, not immediately.
        handler.postDelayed({ sampleMetrics() }, SAMPLE_INTERVAL)
        handler.postDelayed({ sendBeaconAndReschedule() }, BEACON_INTERVAL)
    }

    fun stop() {
        // Flushes pending events first, while the publication is still set, so the final beacon
        // keeps the channel id.
        if (storedEvents.size > 0) {
            sendEvents()
        }
        // The clears run even if sendEvents ran, so state is reset when stop is called before
        // start.
        this.publication = null
        storedEvents.clear()
        storedBufferSizes.clear()
        storedBandwidthSizes.clear()

        if (!hasStartedListening) {
            return
        }

        hasStartedListening = false
        unregisterListeners()
        // A null token removes every pending post on this handler, stopping both the sampling and
        // the beacon loops.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * With no publication loaded, or no insights object, only the config flag decides.
     */
    fun isAnalyticsEnabled(): Boolean =
        !config.analyticsDisabled && (this.publication?.insights?.enabled ?: true)

    fun getCurrentLatency(): Double? {
        return player.latencyManager.currentLatency
    }

    fun isStalling(): Boolean {
        // True from a waiting event until the next time update.
        return stallingSince != null
    }


    /************************
     *
     *    LISTENERS
     *
     *************************/


    class ActiveQualityChangeListener(private val analytics: THEOLiveAnalytics) : EventListener<ActiveQualityChangedEvent> {
        /**
         * Nested rather than inner, so it holds the analytics instance explicitly and just
         * forwards the event.
         */
        override fun handleEvent(event: ActiveQualityChangedEvent) {
            analytics.onActiveQualityChanged(event)
        }
    }

    companion object {
        // Tick value for ...
        private const val SAMPLE_INTERVAL = 5_000L

        // ...this results in one beacon per 6 samples.
        private const val BEACON_INTERVAL = 30_000L
    }
}
