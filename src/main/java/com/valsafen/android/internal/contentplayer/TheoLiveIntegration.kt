/*
 * Plays live publications on a content player and keeps them playing. setSource finds a
 * TheoLiveSource and fetches its publication on a main-thread coroutine scope, and
 * setSourceOnceLive then picks a live endpoint: weighted endpoints first, then after an
 * intent-to-fallback event the zero-weight ones, then the current one. If none is live it reports
 * the channel offline and tries again after a delay. While a publication is active, forwarded
 * player events drive recovery: a stall timer, reloads on recoverable errors, and reloads after
 * repeated latency recovery seeks. setBackingPlayer must run before setSource or reset, because
 * both lateinit helpers are created there.
 */
package com.valsafen.android.internal.contentplayer

import android.util.Log
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.KeySystemConfiguration
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.internal.cmcd.CmcdProvider
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.playerevent.PlayerErrorEvent
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.publication.Endpoint
import com.valsafen.android.internal.publication.EndpointType
import com.valsafen.android.internal.publication.Publication
import com.valsafen.android.internal.theolive.utils.PublicationService
import com.valsafen.android.internal.session.Session
import com.valsafen.android.internal.theolive.THEOLiveAnalytics
import com.valsafen.android.internal.theoliveevent.IntentToFallbackEvent
import com.valsafen.android.internal.theoliveevent.PublicationLoadStartEventImpl
import com.valsafen.android.internal.theoliveevent.PublicationLoadedEventImpl
import com.valsafen.android.internal.theoliveevent.PublicationOfflineEventImpl
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util2.TheoLogger
import java.util.Date
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theoliveevent.IntegrationEvent
import com.valsafen.android.api.event.player.PlayerEvent

/**
 * Starts on a DummyContentPlayer, and setBackingPlayer swaps in the real player.
 */
class TheoLiveIntegration constructor(
    private val valsaFen: InternalPlayer,
    private val network: NetworkClient,
    private val lifecycleManager: LifecycleManager
): BaseIntegration(DummyContentPlayer()), RoutableIntegration {
    /**
     * Carries publication lifecycle events: load start, loaded, offline and intent-to-fallback; it
     * is also handed to each CmcdProvider.
     */
    val events = EventDispatcher<IntegrationEvent>()
    /**
     * Rebuilt against the current player in setBackingPlayer; reset calls stop on it, so reset
     * throws if it was never set.
     */
    internal lateinit var analytics: THEOLiveAnalytics
    internal lateinit var publicationService: PublicationService
    /**
     * Created once a publication has loaded and destroyed in reset.
     */
    private var cmcdProvider: CmcdProvider? = null

    /**
     * True only while a TheoLiveSource is loaded; it gates the recovery logic in
     * handleForwardedPlayerEvent.
     */
    private var isActive = false
    /**
     * Left out of the next endpoint selection round and tried only as a last resort.
     */
    private var currentEndpoint: Endpoint? = null
    private var publication: Publication? = null
    /**
     * A new scope is made per source, and reset cancels it, stopping pending loads, stall timers
     * and offline retries; with it null, setSourceOnceLive does nothing.
     */
    private var scope: CoroutineScope? = null
    /**
     * Held until applySource consumes it, or reset completes it with null, so the caller of
     * setSource gets exactly one result.
     */
    private var setSourceCallback: ResultCallback<Void?>? = null
    /**
     * Wall-clock times in milliseconds of recent latency recovery seeks; loadEndpoint and reset
     * clear them.
     */
    private val recoverySeeks = arrayListOf<Long>()
    /**
     * When the player config has no THEOLiveConfiguration, a default-built one is used.
     */
    private val config: THEOLiveConfig = valsaFen.config.THEOLiveConfiguration ?: THEOLiveConfig.Builder().build()
    private var stallHandler: Job? = null
    internal val session = Session(
        config.externalSessionId
    )

    private var _badNetworkMode = false

    /**
     * The pending callback goes only to the first source applied after setSource, including a null
     * source from a failed attempt.
     */
    fun applySource(description: SourceDescription?) {
        super.setSource(description, valsaFen.config, setSourceCallback)
        setSourceCallback = null
    }


    /**
     * Reset runs first, so coroutines are cancelled and the HESP listener is detached before the
     * base integration is torn down.
     */
    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Destroy TheoLiveImpl")
        reset()
        super.destroy(force, callback)
    }

    fun attachHespListener() {
        contentPlayer().hespApi.addEventListener(hespEventListener)
    }

    fun detachHespListener() {
        contentPlayer().hespApi.removeEventListener(hespEventListener)
    }

    public override fun getBackingPlayer(): ContentPlayer {
        return contentPlayer()
    }

    override fun getType(): IntegrationType {
        return IntegrationType.THEO_LIVE
    }

    override fun setup() {
        // Override base behaviour to be a no-op
    }

    /**
     * Drops seeks older than RECOVERY_SEEK_WINDOW. A fourth seek inside the window (size 4 > 3)
     * clears the list and reloads from another endpoint with autoplay on.
     */
    fun checkRecoverySeeks() {
        val ignoreOlderThan = System.currentTimeMillis() - RECOVERY_SEEK_WINDOW.inWholeMilliseconds
        recoverySeeks.removeAll { it < ignoreOlderThan }
        if (recoverySeeks.size > 3) {
            if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Too many recovery seeks. Resetting the source now.")
            recoverySeeks.clear()
            setSourceOnceLive(true)
        }
    }

    /**
     * Attached once a publication has loaded and removed in reset; each latency recovery seek is
     * counted and checked.
     */
    private val hespEventListener = object: HespApi.EventListener {
        override fun onGoLive() {
            if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Go Live!")
        }
        override fun onLatencyRecoverySeek() {
            recoverySeeks.add(System.currentTimeMillis())
            if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Latency recovery seek nr " + recoverySeeks.size + ".")
            checkRecoverySeeks()
        }
    }

    /**
     * Inactive integrations defer entirely to the base. WAITING and ERROR return true without
     * reaching super, while PLAYING and PAUSE cancel the stall timer and still go to super.
     */
    override fun handleForwardedPlayerEvent(event: PlayerEvent): Boolean {
        if (!isActive) {
            return super.handleForwardedPlayerEvent(event)
        }
        val type = event.type
        if (type == PlayerEventTypes.WAITING) {
            // Fire stall recovery if not playing for > the intended time.
            if (stallHandler != null) return true
            stallHandler = scope?.launch {
                delay(MAX_ALLOWED_STALL_TIME)
                if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Trying to recover from stall because player failed to do so.")
                // The handle is not cleared here, so no second timer starts until loadEndpoint or
                // a PLAYING or PAUSE event cancels and clears it.
                setSourceOnceLive(true)
            }
            return true
        } else if (type == PlayerEventTypes.PLAYING) {
            cancelStallRecovery()
        } else if (type == PlayerEventTypes.PAUSE) {
            cancelStallRecovery()
        } else if (type == PlayerEventTypes.ERROR) {
            // Assumes every ERROR event is an ErrorEvent; any other type throws
            // ClassCastException.
            event as ErrorEvent
            // Media load, decode and network errors reload from another endpoint with autoplay on.
            // Any other code is reported as THEO_LIVE_UNKNOWN_ERROR, which also stops analytics.
            if (isRecoverableError(event)) {
                if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Recoverable error: ${event.errorObject.message}")
                setSourceOnceLive(true)
            } else {
                if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Unrecoverable error: ${event.errorObject.message}")
                dispatchError(
                    ValsaFenException(
                    ErrorCode.THEO_LIVE_UNKNOWN_ERROR,
                    event.errorObject.message ?: "Unknown error."
                ))
            }
            return true
        }

        return super.handleForwardedPlayerEvent(event)
    }

    /**
     * Returns the integration to inactive and drops all per-source state; setSource calls it first
     * so an earlier publication cannot act on the new one.
     */
    fun reset() {
        if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "Reset")
        isActive = false
        cmcdProvider?.destroy()
        cmcdProvider = null
        recoverySeeks.clear()
        stallHandler?.cancel()
        stallHandler = null
        currentEndpoint = null
        _badNetworkMode = false
        // Completes any outstanding setSource callback with null so its caller is not left
        // waiting.
        setSourceCallback?.onResult(null)
        setSourceCallback = null
        scope?.cancel()
        scope = null
        publication = null
        contentPlayer().hespApi.removeEventListener(hespEventListener)
        analytics.stop()
        cancelStallRecovery()
    }

    fun cancelStallRecovery() {
        stallHandler?.cancel()
        stallHandler = null
    }

    fun preloadPublications(publicationIds: List<String>) =
        publicationService.preloadPublications(publicationIds)

    /**
     * The analytics and publication service are bound to a player, so both are rebuilt after every
     * swap.
     */
    override fun setBackingPlayer(value: ContentPlayer) {
        swapPlayer(value)
        analytics = THEOLiveAnalytics(contentPlayer(), network, config, session, lifecycleManager)
        publicationService = PublicationService(contentPlayer(), network, config.discoveryUrl)
    }

    override fun setSource(
        description: SourceDescription?,
        config: ValsaFenConfig,
        setSourceCallback: ResultCallback<Void?>?
    ) {
        reset()
        // Detect stream source
        val theoLiveSource = description?.sources?.mapNotNull { it as? TheoLiveSource }?.firstOrNull()
        if (theoLiveSource == null) {
            super.setSource(description, config, setSourceCallback)
            return
        }
        isActive = true
        this.setSourceCallback = setSourceCallback
        // Coroutines run on the main thread, so the field updates they make happen there too.
        scope = CoroutineScope(Dispatchers.Main)
        scope?.launch {
            try {
                // 1. Dispatch PublicationLoadStartEvent
                val pubId = theoLiveSource.src
                if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "PUBLICATION_LOAD_START")
                events.dispatchEvent(PublicationLoadStartEventImpl(pubId))

                // 2. Make initial call to the load publication API and dispatch PublicationLoadedEvent
                if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "load id $pubId")
                // Suspends until the publication is fetched; any failure lands in the catch below.
                publication = publicationService.getPublication(pubId)
                cmcdProvider = CmcdProvider(contentPlayer(), network, events, publication!!, session, lifecycleManager)
                attachHespListener()
                analytics.onChannelInfoLoaded(publication!!, valsaFen.isAutoplay)

                // 3. Load the channel now.
                setSourceOnceLive(valsaFen.isAutoplay)
            } catch (ex: Exception) {
                // Cancellation from reset is ignored, so replacing or destroying a source does not
                // report a channel error.
                if (ex !is CancellationException) {
                    // Clears the player source and hands the pending callback its result before
                    // the error is dispatched.
                    applySource(null)
                    val error = ValsaFenException(
                        ErrorCode.THEO_LIVE_CHANNEL_NOT_FOUND,
                        ex.message ?: "Error loading channel"
                    )
                    if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "ERROR ${error.message}")
                    valsaFen.dispatchEvent(PlayerErrorEvent(Date(), error))
                }
            }
        }
    }

    /**
     * Example: endpoints A (weight 3), B (weight 0), C (weight 1), with C current. The candidates
     * are A and B, so weighted is [A] and remaining is [B]. A is tried, then fallback fires and B
     * is tried, then C is retried, and finally the channel is reported offline.
     */
    fun setSourceOnceLive(autoplay: Boolean) {
        scope?.launch {
            // Grab available endpoints and weights
            val endpoints = publication!!.endpoints.filter { it.src != currentEndpoint?.src }.shuffled()
            val (weightedEndpoints, remainingEndpoints) = endpoints.partition { it.weight > 0 }
            val chosenEndpoints = weightedEndpoints.toMutableList()

            // For as long as we don't have a live stream URL yet, weighted roll the dice
            while(chosenEndpoints.isNotEmpty()) {
                val endpoint = takeWeightedEndpoint(chosenEndpoints)
                if (trySetSource(endpoint, autoplay)) return@launch
            }

            // Finally, FALLBACK
            analytics.onIntentToFallback()
            if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "INTENT_TO_FALLBACK")
            events.dispatchEvent(IntentToFallbackEvent())

            // Then try other endpoints
            for (endpoint in remainingEndpoints) {
                if (trySetSource(endpoint, autoplay)) {
                    analytics.onFallback()
                    return@launch
                }
            }

            // Retry the current endpoint as a last resort
            if (currentEndpoint?.let { trySetSource(it, autoplay) } == true) return@launch

            // If we end up here, we failed to load everything.
            handleChannelOffline(autoplay)
        }
    }

    fun isRecoverableError(event: ErrorEvent) = when(event.errorObject.code) {
        ErrorCode.MEDIA_LOAD_ERROR,
        ErrorCode.MEDIA_DECODE_ERROR,
        ErrorCode.NETWORK_ERROR,
        ErrorCode.NETWORK_TIMEOUT -> true
        else -> false
    }

    /**
     * THEO_LIVE maps to HESP and HLS to HLS. Content protection is set up for Widevine only, and a
     * missing widevine entry or licenseUrl throws. The current latency window is shifted to the
     * endpoint's target. Example: old min 2, target 3, max 5, force-seek 6 with targetLatency 5
     * gives delta 2, so min 4, target 5, max 7, force-seek 8, and playback rates are unchanged.
     * With no current latency configuration none is set.
     */
    fun Endpoint.buildSourceDescription(): SourceDescription {
        val sourceType = when (type) {
            EndpointType.THEO_LIVE -> SourceType.HESP
            EndpointType.HLS -> SourceType.HLS
        }
        val builder = TypedSource.Builder(src).type(sourceType)
        contentProtection?.let {
            builder.drm(
                DRMConfiguration.Builder()
                    .widevine(KeySystemConfiguration.Builder(it.widevine!!.licenseUrl!!).build())
                    .build()
            )
        }
        contentPlayer().latencyManager.currentLatencyConfiguration?.let { old ->
            val newMediumLatency = targetLatency ?: old.targetOffset
            val delta = newMediumLatency - old.targetOffset
            builder.latencyConfiguration(
                LatencyConfiguration.Builder()
                    .setMinimumOffset(old.minimumOffset + delta)
                    .setTargetOffset(newMediumLatency)
                    .setMaximumOffset(old.maximumOffset + delta)
                    .setForceSeekOffset(old.forceSeekOffset + delta)
                    .setMinimumPlaybackRate(old.minimumPlaybackRate)
                    .setMaximumPlaybackRate(old.maximumPlaybackRate)
                    .build()
            )
        }
        return SourceDescription.Builder(builder.build()).build()
    }

    /**
     * A failure, whether the endpoint is not live or loadEndpoint throws, clears the player source
     * through applySource(null) and returns false so the caller moves on.
     */
    suspend fun trySetSource(endpoint: Endpoint, autoplay: Boolean): Boolean {
        return if (!publicationService.isEndpointLive(endpoint)) {
            applySource(null)
            false
        } else try {
            loadEndpoint(endpoint, autoplay)
            true
        } catch (ex: Exception) {
            applySource(null)
            false
        }
    }

    /**
     * Stopping analytics ends reporting for this source; the integration itself stays active.
     */
    fun dispatchError(error: ValsaFenException) {
        if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "ERROR ${error.message}")
        valsaFen.dispatchEvent(PlayerErrorEvent(Date(), error))
        analytics.stop()
    }

    /**
     * Runs inside the setSourceOnceLive coroutine. After CHECK_LIVE_INTERVAL it launches a fresh
     * round, so the offline check repeats until an endpoint is live or the scope is cancelled.
     */
    suspend fun handleChannelOffline(autoplay: Boolean) {
        if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "PUBLICATION_OFFLINE")
        events.dispatchEvent(PublicationOfflineEventImpl(publication!!.id))
        delay(CHECK_LIVE_INTERVAL)
        setSourceOnceLive(autoplay)
    }

    /**
     * Cancels any stall timer and resets the seek count so the new endpoint starts clean.
     * Recording the endpoint first makes the next selection round skip it.
     */
    fun loadEndpoint(endpoint: Endpoint, autoplay: Boolean) {
        cancelStallRecovery()
        currentEndpoint = endpoint
        recoverySeeks.clear()
        if (TheoLogger.IS_LOGGING_ENABLED) Log.d("THEO_Live", "PUBLICATION_LOADED")
        events.dispatchEvent(PublicationLoadedEventImpl(publication!!.id))
        applySource(endpoint.buildSourceDescription())
        analytics.onSourceLoaded(endpoint)
        analytics.start()
        if (autoplay) contentPlayer().play()
    }
}
