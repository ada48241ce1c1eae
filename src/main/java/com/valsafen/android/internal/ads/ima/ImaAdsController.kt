/*
 * Connects the Google IMA SDK to the content player. The first ads request builds a hidden ad
 * layer, a playback adapter, a display container and a loader; reset tears them down so that the
 * next request builds them again. Only one ads request is in flight at a time, and only one
 * AdsManager is active. Further requests and loaded managers wait in insertion-ordered queues
 * until the one ahead of them is done. IMA ad and error events are turned into the library's own
 * ad events and, while an ad plays, into player events such as playing, pause, time update and
 * duration change. Shared flags such as adBreakPlaying, adPaused, contentPaused and contentEnded
 * are read and written by the SDK callbacks, the content player listeners and the public control
 * methods alike.
 */
package com.valsafen.android.internal.ads.ima

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.ads.interactivemedia.v3.api.Ad
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.AdErrorEvent
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.ads.interactivemedia.v3.api.AdProgressInfo
import com.google.ads.interactivemedia.v3.api.AdsLoader
import com.google.ads.interactivemedia.v3.api.AdsManager
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate
import com.valsafen.android.api.ads.OmidFriendlyObstruction
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.adevents.AdBreakBeginEvent
import com.valsafen.android.internal.adevents.AdBreakEndEvent
import com.valsafen.android.internal.adevents.AdBreakReadyEvent
import com.valsafen.android.internal.adevents.AdClickedEvent
import com.valsafen.android.internal.adevents.AdCompletedEvent
import com.valsafen.android.internal.adevents.AdFirstQuartileEvent
import com.valsafen.android.internal.adevents.AdLoadedEvent
import com.valsafen.android.internal.adevents.AdMidpointEvent
import com.valsafen.android.internal.adevents.AdSkippedEvent
import com.valsafen.android.internal.adevents.AdStartedEvent
import com.valsafen.android.internal.adevents.AdTappedEvent
import com.valsafen.android.internal.adevents.AdThirdQuartileEvent
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.omid.OmidAdapter
import com.valsafen.android.internal.omid.OmidListener
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.playerevent.DurationChangeEvent
import com.valsafen.android.internal.playerevent.PauseEventImpl
import com.valsafen.android.internal.playerevent.PlayEventImpl
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import com.valsafen.android.internal.playerevent.TimeUpdateEventImpl
import com.valsafen.android.internal.util2.TheoLogger
import com.valsafen.android.internal.util2.TimeConverter
import resources.ImaResourceIds
import java.util.Date

/**
 * Listens for IMA events and errors only on the active manager, and for OMID obstruction changes,
 * which it copies into whichever display container exists.
 */
class ImaAdsController(
    private var contentPlayer: ContentPlayer,
    ads: AdsImpl,
    val network: NetworkClient,
    private val contentPlayerRegistry: ContentPlayerRegistry,
    private val contentPlayerContainer: FrameLayout,
    private val adsContainer: FrameLayout,
    private val imaSdkSettings: ImaSdkSettings
) : AdErrorEvent.AdErrorListener,
    AdEvent.AdEventListener,
    OmidListener {


    /**
     * Null until the first requestAds and again after reset; requestAds checks it to decide
     * whether the ad layer, adapter, container and loader must be built first.
     */
    private var adsLoader: AdsLoader? = null
    /**
     * The only manager that has this controller as a listener. Other loaded managers wait
     * uninitialized in pendingAdsManagers.
     */
    private var adsManager: AdsManager? = null
    /**
     * Built over adLayout with imaAdapter as its player. Friendly obstructions are registered on
     * it.
     */
    private var adDisplayContainer: AdDisplayContainer? = null
    private val imaSdkFactory: ImaSdkFactory = ImaSdkFactory.getInstance()

    /**
     * A black, full-size FrameLayout added to adsContainer. It stays GONE until a break asks for
     * content to pause.
     */
    private var adLayout: FrameLayout? = null
    private var imaAdapter: ImaAdsAdapter? = null
    private val adEventBus: AdsEventEmitter = AdsEventEmitter(ads)
    /**
     * Set by the ENDED listener, or when a manager loads after content has ended. Play and seek
     * clear it. While it is true, resumeContent does not restart content.
     */
    private var contentEnded: Boolean = false
    /**
     * Break start and break end both clear this flag, so it holds true only from a
     * setContentPaused(true) call until the next break boundary or reset.
     */
    private var contentPaused: Boolean = false

    /**
     * True from requestAds until the loader reports a loaded manager or a loading error, or reset
     * drops the loader.
     */
    private var adsRequestPending: Boolean = false
    /**
     * The rendering settings of the request in flight, for the manager it loads.
     */
    private var requestedAdsRenderingSettings: AdsRenderingSettings? = null
    /**
     * True from CONTENT_PAUSE_REQUESTED until resumeContent. It gates pauseAds, resumeAds and
     * suspendAds, and it decides whether resumeAdsOnPlay resumes the manager or starts it.
     */
    private var adBreakPlaying: Boolean = false
    /**
     * Set by pauseAds and suspendAds; only resumeAdsOnPlay and reset clear it.
     */
    private var adPaused: Boolean = false

    /**
     * Kept so that obstructions added before a container exists, or before a reset, are registered
     * again when requestAds builds a new container.
     */
    private val friendlyObstructions = mutableListOf<OmidFriendlyObstruction>()
    /**
     * Keys are the cue point offsets as Double; lookups round the pod's time offset through Float the same way.
     */
    private val adBreaksByOffset = HashMap<Double, ImaAdBreak>()
    /**
     * Insertion order makes firstOrNull the oldest request. Queuing the same request object twice
     * replaces its settings but keeps its place in the queue.
     */
    private val pendingRequests = LinkedHashMap<AdsRequest, AdsRenderingSettings?>()
    /**
     * Managers that loaded while another one was active, with their rendering settings. They are
     * promoted oldest first by switchToNextAdsManager.
     */
    private val pendingAdsManagers = LinkedHashMap<AdsManager, AdsRenderingSettings?>()

    /**
     * The break between CONTENT_PAUSE_REQUESTED and resumeContent. Outside a break it is null.
     */
    var currentAdBreak: ImaAdBreak? = null
        private set

    /**
     * The cast throws ClassCastException if ads.omid is not an OmidAdapter.
     */
    private val omid: OmidAdapter = ads.omid as OmidAdapter

    /**
     * The listener registered here stays in place through reset; only dispose removes it.
     */
    init {
        omid.addListener(this)
    }

    /**
     * The PLAY, SEEKED and ENDED listeners are moved from the old player to the new one only if
     * they were attached. If they were never attached, requestAds later attaches them to whichever
     * player is current then.
     */
    fun setContentPlayer(contentPlayer: ContentPlayer) {
        val wasAttached = listenersAttached
        if (wasAttached) {
            this.contentPlayer.removeEventListener(PlayerEventTypes.PLAY, playListener)
            this.contentPlayer.removeEventListener(PlayerEventTypes.SEEKED, seekedListener)
            this.contentPlayer.removeEventListener(PlayerEventTypes.ENDED, endedListener)
            listenersAttached = false
        }

        this.contentPlayer = contentPlayer

        // listenersAttached was just cleared, so this condition is true exactly when wasAttached
        // is true.
        if (wasAttached && !listenersAttached) {
            this.contentPlayer.addEventListener(PlayerEventTypes.PLAY, playListener)
            this.contentPlayer.addEventListener(PlayerEventTypes.SEEKED, seekedListener)
            this.contentPlayer.addEventListener(PlayerEventTypes.ENDED, endedListener)
            listenersAttached = true
        }
    }

    fun setContentPaused(contentPaused: Boolean) {
        this.contentPaused = contentPaused
    }

    fun focusAdsManager() {
        adsManager?.focus()
    }

    /**
     * Returns an empty list when no manager is active.
     */
    fun getAdCuePoints(): List<Float> {
        return adsManager?.adCuePoints ?: ArrayList()
    }

    val adProgressInfo: AdProgressInfo?
        get() = adsManager?.adProgressInfo

    fun getContentPlayer(): ContentPlayer {
        return contentPlayer
    }

    /**
     * Reads null when no adapter exists. In a safe-call assignment the right side is evaluated
     * only when the receiver is non-null, so a null value throws only while an adapter exists.
     */
    var adVolume: Double?
        get() = imaAdapter?.volume
        set(volume) {
            imaAdapter?.volume = volume!!
        }

    val isAdPaused: Boolean
        get() = adPaused

    val isAdBreakPlaying: Boolean
        get() = adBreakPlaying

    var adMuted: Boolean?
        get() = imaAdapter?.isMuted
        set(muted) {
            imaAdapter?.isMuted = muted!!
        }

    val isContentPaused: Boolean
        get() = contentPaused

    /**
     * Does nothing outside a break. It pauses both the manager and the adapter and records
     * adPaused, which resumeAds and resumeAdsOnPlay read.
     */
    fun pauseAds() {
        if (!adBreakPlaying) {
            return
        }

        adsManager?.pause()
        adPaused = true
        imaAdapter?.pause()
    }

    /**
     * Does nothing outside a break. adPaused is not cleared here, so after pauseAds the manager is
     * resumed and then paused again at once. Only resumeAdsOnPlay, which clears the flag, lets a
     * paused break continue.
     */
    fun resumeAds() {
        if (!adBreakPlaying) {
            return
        }

        adsManager?.resume()
        imaAdapter?.resume()

        if (adPaused) {
            adsManager?.pause()
        }
    }

    /**
     * Detaches and destroys the active manager, then promotes the oldest queued one, adding
     * listeners and initializing it with its saved settings. If the queue is empty, adsManager
     * stays null and the next loaded manager becomes active directly.
     */
    fun switchToNextAdsManager() {
        val adsManager = adsManager
        adsManager?.removeAdErrorListener(this)
        adsManager?.removeAdEventListener(this)
        adsManager?.destroy()
        this.adsManager = null
        // remove returns the settings stored for that manager, which are null when its request had
        // none.
        pendingAdsManagers.keys.firstOrNull()?.let { nextAdsManager ->
            val adsRenderingSettings = pendingAdsManagers.remove(nextAdsManager)
            nextAdsManager.addAdEventListener(this)
            nextAdsManager.addAdErrorListener(this)
            if (adsRenderingSettings != null) {
                nextAdsManager.init(adsRenderingSettings)
            } else {
                nextAdsManager.init()
            }
            this.adsManager = nextAdsManager
        }
    }

    /**
     * Errors from the active manager are forwarded without an ad or ad data. Loader errors go
     * through onAdsLoadingError instead.
     */
    override fun onAdError(adErrorEvent: AdErrorEvent) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.e(
                TAG,
                "onAdError - errorCode: ${adErrorEvent.error.errorCode} | message: ${adErrorEvent.error.message}"
            )
        }

        adEventBus.emit(adErrorEvent.error, null, null)
    }

    /**
     * Resolves the event's break and ad, runs the handling for its type, forwards the raw event
     * type, and finally mirrors ad playback as player events.
     */
    override fun onAdEvent(adEvent: AdEvent) {
        // Progress events are left out of the log.
        if (adEvent.type != AdEvent.AdEventType.AD_PROGRESS) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.i(TAG, "onAdEvent - type: ${adEvent.type} | ad: ${adEvent.ad}")
            }
        }

        val ad = adEvent.ad
        var adBreak: ImaAdBreak? = null
        if (ad != null) {
            // An offset that matches no known break creates and registers a new break, which emits
            // AdBreakReadyEvent.
            adBreak = getOrCreateAdBreak(ad)
        }
        // Pod positions are 1-based, so position 1 reads index 0. getOrNull yields null when the
        // break holds no ad at that index yet.
        val theoAd: ImaAd? = ad?.let { adBreak?.getAds()?.getOrNull(ad.getAdPodInfo().getAdPosition() - 1) }
        when (adEvent.type) {
            AdEvent.AdEventType.LOADED -> {
                val ad = adEvent.ad
                // start is called on every LOADED event before the loaded ad is stored.
                adsManager?.start()

                if (ad != null) {
                    val adBreak = getOrCreateAdBreak(ad)
                    if (adBreak != null) {
                        // Pod info is copied only from the first ad stored in the break.
                        if (adBreak.getAds().isEmpty()) {
                            adBreak.setPodInfo(ad.getAdPodInfo())
                        }
                        val theoAd = ImaAd(ad, adBreak, AdIntegrationKind.GOOGLE_IMA)
                        adBreak.addAd(ad.getAdPodInfo().getAdPosition() - 1, theoAd)
                        adEventBus.emit(AdLoadedEvent(Date(), theoAd))
                    }
                }
            }
            // Pauses content and shows the ad layer while hiding the content surfaces. It then
            // marks the break as current and playing and emits the break begin event.
            AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED -> {
                contentPlayer.pause()
                showAdContainer()

                val adBreak = getOrCreateAdBreak(adEvent.ad)
                currentAdBreak = adBreak
                adBreakPlaying = true
                // Cleared even though content was just paused, so the flag reflects only pauses
                // set through setContentPaused.
                contentPaused = false

                if (adBreak != null) {
                    adEventBus.emit(AdBreakBeginEvent(Date(), adBreak))
                }
            }
            AdEvent.AdEventType.CONTENT_RESUME_REQUESTED -> {
                resumeContent()
            }
            // The active manager is destroyed and the oldest queued manager takes its place.
            AdEvent.AdEventType.ALL_ADS_COMPLETED -> {
                switchToNextAdsManager()
            }
            AdEvent.AdEventType.STARTED -> adEventBus.emit(AdStartedEvent(Date(), theoAd))
            AdEvent.AdEventType.SKIPPED -> adEventBus.emit(AdSkippedEvent(Date(), theoAd))
            AdEvent.AdEventType.COMPLETED -> adEventBus.emit(AdCompletedEvent(Date(), theoAd))
            AdEvent.AdEventType.FIRST_QUARTILE -> adEventBus.emit(
                AdFirstQuartileEvent(Date(), theoAd)
            )
            AdEvent.AdEventType.MIDPOINT -> adEventBus.emit(AdMidpointEvent(Date(), theoAd))
            AdEvent.AdEventType.THIRD_QUARTILE -> adEventBus.emit(
                AdThirdQuartileEvent(Date(), theoAd)
            )
            AdEvent.AdEventType.CLICKED -> adEventBus.emit(AdClickedEvent(Date(), theoAd))
            AdEvent.AdEventType.TAPPED -> adEventBus.emit(AdTappedEvent(Date(), theoAd))
            // The icon handlers only call focus or resume on the active manager; the generic emit
            // below still forwards the event.
            AdEvent.AdEventType.ICON_TAPPED -> adsManager?.focus()
            AdEvent.AdEventType.ICON_FALLBACK_IMAGE_CLOSED -> adsManager?.resume()
            else -> { /* Ignore */ }
        }

        // Every event, whether handled above or not, is also forwarded by its raw type along with
        // the resolved ad and the ad data.
        adEventBus.emit(adEvent.type, theoAd, adEvent.adData)
        // Fire player events that reflect the ad playback.
        when (adEvent.type) {
            // While an ad plays, the player reports playing at the ad's time and the ad's duration
            // in place of the content's.
            AdEvent.AdEventType.STARTED -> {
                contentPlayer.dispatchEvent(PlayingEventImpl(Date(), getAdCurrentTimeSeconds()))

                contentPlayer.dispatchEvent(
                    DurationChangeEvent(
                        PlayerEventTypes.DURATIONCHANGE,
                        Date(),
                        TimeConverter.msToSeconds((adsManager!!.adProgress.durationMs))
                    )
                )
            }
            // Switches the player's reported duration from the ad back to the content.
            AdEvent.AdEventType.COMPLETED -> {
                // When ad playback is finished, pass the content duration back to the player.
                contentPlayer.dispatchEvent(
                    DurationChangeEvent(
                        PlayerEventTypes.DURATIONCHANGE,
                        Date(),
                        contentPlayer.duration
                    )
                )
            }
            AdEvent.AdEventType.RESUMED -> {
                contentPlayer.dispatchEvent(PlayingEventImpl(Date(), getAdCurrentTimeSeconds()))
            }
            AdEvent.AdEventType.PAUSED -> {
                contentPlayer.dispatchEvent(PauseEventImpl(Date(), getAdCurrentTimeSeconds()))
            }
            // During a break, the player's time updates follow the ad's clock instead of the
            // content's.
            AdEvent.AdEventType.AD_PROGRESS -> {
                contentPlayer.dispatchEvent(TimeUpdateEventImpl(Date(), getAdCurrentTimeSeconds(), null))
            }
            else -> { /* Ignore */ }
        }
    }

    /**
     * Registered at once if a display container exists, and stored in every case so that
     * requestAds can register it on a container built later.
     */
    override fun onFriendlyObstructionAdded(omidFriendlyObstruction: OmidFriendlyObstruction) {
        val friendlyObstruction = imaSdkFactory.createFriendlyObstruction(
            omidFriendlyObstruction.view,
            FriendlyObstructionPurposeMapper.map(omidFriendlyObstruction.purpose),
            omidFriendlyObstruction.getReasonString()
        )

        adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction)
        friendlyObstructions.add(omidFriendlyObstruction)
    }

    /**
     * Clears the container's registrations and the stored list, so a rebuilt container starts with
     * no obstructions.
     */
    override fun onFriendlyObstructionsRemoved() {
        adDisplayContainer?.unregisterAllFriendlyObstructions()
        friendlyObstructions.clear()
    }

    /**
     * Ends the current break: it clears the break flags and emits the end event for the current
     * break, if there is one.
     */
    fun resumeContent() {
        adBreakPlaying = false
        contentPaused = false

        val adBreak = currentAdBreak
        if (adBreak != null) {
            adEventBus.emit(AdBreakEndEvent(Date(), adBreak))
        }
        currentAdBreak = null
        // While managers are still queued, the ad layer stays visible and content is not
        // restarted.
        if (pendingAdsManagers.isNotEmpty()) {
            return
        }
        hideAdContainer()

        // Play since pause was called to start ads
        if (!contentEnded) {
            contentPlayer.play()
        }
    }

    /**
     * Like pauseAds, except that the adapter is not paused.
     */
    fun suspendAds() {
        if (!adBreakPlaying) {
            return
        }

        adsManager?.pause()
        adPaused = true
    }

    /**
     * A PlayEventImpl is dispatched only when resuming from a paused ad. When no break is playing,
     * the manager is started rather than resumed.
     */
    fun resumeAdsOnPlay() {
        if (adPaused) {
            contentPlayer.dispatchEvent(PlayEventImpl(Date(), getAdCurrentTimeSeconds()))
        }

        if (adBreakPlaying) {
            adsManager?.resume()
        } else {
            adsManager?.start()
        }

        // Clearing the flag here stops a later resumeAds from pausing the manager again.
        adPaused = false
    }

    /**
     * Tracks whether the PLAY, SEEKED and ENDED listeners sit on the current player, so they are
     * never added or removed twice.
     */
    private var listenersAttached: Boolean = false

    /**
     * Detaches the player listeners. It destroys the queued managers and then the active one, the
     * container, the layout, the loader and the adapter, and clears every flag.
     * friendlyObstructions is kept so that the next requestAds registers them again.
     */
    fun reset() {
        if (listenersAttached) {
            contentPlayer.removeEventListener(PlayerEventTypes.PLAY, playListener)
            contentPlayer.removeEventListener(PlayerEventTypes.SEEKED, seekedListener)
            contentPlayer.removeEventListener(PlayerEventTypes.ENDED, endedListener)
            listenersAttached = false
        }

        adBreaksByOffset.clear()
        // A request still loading is dropped with the loader, and so are the queued ones.
        adsRequestPending = false
        pendingRequests.clear()
        // Queued managers never received listeners, so destroying them is all they need.
        pendingAdsManagers.keys.forEach { it.destroy() }
        pendingAdsManagers.clear()

        adsManager?.let {
            it.removeAdErrorListener(this)
            it.removeAdEventListener(this)
            it.destroy()
        }
        adsManager = null

        adDisplayContainer?.destroy()
        adDisplayContainer = null

        // The layout's children are removed before the layout itself is detached from
        // adsContainer.
        adLayout?.let {
            it.removeAllViews()
            adsContainer.removeView(it)
        }
        adLayout = null

        adsLoader?.release()
        adsLoader = null

        imaAdapter?.destroy()
        imaAdapter = null

        currentAdBreak = null
        contentEnded = false
        adBreakPlaying = false
        contentPaused = false
        adPaused = false

        // adLayout is already null at this point, so this call only makes the content surfaces
        // visible again.
        hideAdContainer()
    }

    /**
     * Content SurfaceViews anywhere under contentPlayerContainer are hidden while the ad layer
     * shows.
     */
    fun showAdContainer() {
        adLayout?.visibility = View.VISIBLE
        setSurfaceViewsVisibility(contentPlayerContainer, View.GONE)
    }

    fun hideAdContainer() {
        setSurfaceViewsVisibility(contentPlayerContainer, View.VISIBLE)
        adLayout?.visibility = View.GONE
    }

    fun skipAd() {
        adsManager?.skip()
    }

    fun discardCurrentAdBreak() {
        adsManager?.discardAdBreak()
    }

    /**
     * After reset the controller no longer listens to OMID, and the stored obstructions are
     * dropped.
     */
    fun dispose() {
        reset()
        omid.removeListener(this)
        friendlyObstructions.clear()
    }

    /**
     * The first call after construction or reset builds the ad layer, adapter, container and
     * loader, and attaches the listeners. After that, the request is either queued behind the one
     * in flight or sent.
     */
    fun requestAds(adsRequest: AdsRequest, newAdsRenderingSettings: AdsRenderingSettings?) {
        if (adsLoader == null) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.i(TAG, "Preparing AdsLoader")
            }

            val newAdLayout = FrameLayout(adsContainer.context)
            newAdLayout.id = ImaResourceIds.theo_ima_container
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER)
                .also { layoutParams -> newAdLayout.layoutParams = layoutParams }
            newAdLayout.setBackgroundColor(Color.BLACK)
            newAdLayout.visibility = View.GONE
            adsContainer.addView(newAdLayout)

            // The adapter wraps the player that is current at build time.
            val adapter = ImaAdsAdapter(contentPlayer, newAdLayout, network, contentPlayerRegistry)

            // The adapter starts with the content's volume and mute state.
            adapter.volume = contentPlayer.volume
            adapter.isMuted = contentPlayer.isMuted

            adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(
                newAdLayout,
                adapter
            )

            imaAdapter = adapter
            adLayout = newAdLayout

            // Obstructions stored before this container existed are registered on it now.
            friendlyObstructions.forEach {
                val friendlyObstruction = imaSdkFactory.createFriendlyObstruction(
                    it.view,
                    FriendlyObstructionPurposeMapper.map(it.purpose),
                    it.getReasonString()
                )

                adDisplayContainer?.registerFriendlyObstruction(friendlyObstruction)
            }

            // The non-null assertion relies on the container assigned just above.
            adsLoader = imaSdkFactory.createAdsLoader(
                adsContainer.context,
                imaSdkSettings,
                adDisplayContainer!!
            )

            // listenersAttached keeps a second build from adding the listeners twice.
            if (!listenersAttached) {
                contentPlayer.addEventListener(PlayerEventTypes.PLAY, playListener)
                contentPlayer.addEventListener(PlayerEventTypes.SEEKED, seekedListener)
                contentPlayer.addEventListener(PlayerEventTypes.ENDED, endedListener)
                listenersAttached = true
            }

            adsLoader?.addAdErrorListener { adErrorEvent: AdErrorEvent ->
                onAdsLoadingError(
                    adErrorEvent
                )
            }

            // requestedAdsRenderingSettings is read when a manager arrives, not when this listener
            // is added. With one request in flight, it holds that request's settings.
            adsLoader?.addAdsLoadedListener { adsManagerLoadedEvent: AdsManagerLoadedEvent ->
                onAdsManagerLoaded(
                    adsRenderingSettings = requestedAdsRenderingSettings,
                    adsManagerLoadedEvent = adsManagerLoadedEvent
                )
            }
        }

        // Still waiting for an AdsManager?
        if (adsRequestPending) {
            // Enqueue
            pendingRequests[adsRequest] = newAdsRenderingSettings
            return
        }

        // Queued requests get the progress provider only when they are actually sent.
        adsRequest.contentProgressProvider = contentProgressProvider

        adsRequestPending = true
        requestedAdsRenderingSettings = newAdsRenderingSettings

        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.i(TAG, "Requesting ads")
        }

        adsLoader?.requestAds(adsRequest)
    }

    /**
     * A play or a seek clears contentEnded, so a later break end restarts content.
     */
    private val playListener = EventListener<PlayEvent> {
        contentEnded = false
    }

    private val seekedListener = EventListener<SeekedEvent> {
        contentEnded = false
    }

    /**
     * The adapter is told that content ended, and resumeContent will no longer call play.
     */
    private val endedListener = EventListener<EndedEvent> {
        contentEnded = true
        imaAdapter?.onContentEnded()
    }

    /**
     * Gives IMA the content position in milliseconds. A duration at or below zero, for example
     * before metadata is known, reports VIDEO_TIME_NOT_READY.
     */
    private val contentProgressProvider = ContentProgressProvider {
        val duration = TimeConverter.secondsToMs(contentPlayer.duration)
        if (duration <= 0) {
            VideoProgressUpdate.VIDEO_TIME_NOT_READY
        } else {
            VideoProgressUpdate(TimeConverter.secondsToMs(contentPlayer.currentTime), duration)
        }
    }

    /**
     * Clears the in-flight flag and emits the error. Outside a break it calls resumeContent, then
     * sends the oldest queued request.
     */
    private fun onAdsLoadingError(adErrorEvent: AdErrorEvent) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.e(
                TAG,
                "AdsManager Loading Error: " + adErrorEvent.error.errorCode + " | message: " + adErrorEvent.error.message
            )
        }

        adsRequestPending = false

        adEventBus.emit(adErrorEvent.error, null, null)

        // The active manager is kept. Unless its break is playing, resumeContent restores content
        // when no other manager is still queued.
        if (!adBreakPlaying) {
            resumeContent()
        }

        requestNextPendingAds()
    }

    /**
     * Fires the oldest queued ads request, if there is one.
     */
    private fun requestNextPendingAds() {
        pendingRequests.keys.firstOrNull()?.let { nextAdsRequest ->
            requestAds(nextAdsRequest, pendingRequests.remove(nextAdsRequest))
        }
    }

    /**
     * Clears the in-flight flag, then activates or queues the manager. It registers a break for
     * each of the manager's cue points and then sends the next queued request.
     */
    private fun onAdsManagerLoaded(
        adsRenderingSettings: AdsRenderingSettings?,
        adsManagerLoadedEvent: AdsManagerLoadedEvent
    ) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.i(TAG, "AdsManager Loaded")
        }

        adsRequestPending = false

        // Only the first manager is initialized right away. A queued manager is initialized when
        // switchToNextAdsManager promotes it.
        if (adsManager == null) {
            val adsManager = adsManagerLoadedEvent.adsManager
            adsManager.addAdEventListener(this)
            adsManager.addAdErrorListener(this)
            if (adsRenderingSettings != null) {
                adsManager.init(adsRenderingSettings)
            } else {
                adsManager.init()
            }

            this.adsManager = adsManager
        } else {
            // Enqueue
            pendingAdsManagers[adsManagerLoadedEvent.adsManager] = adsRenderingSettings
        }

        // Register an ad break for every cue point
        adsManagerLoadedEvent.adsManager.adCuePoints.forEach {
            // Cue points become breaks keyed by the exact offset, while the break itself gets the
            // offset truncated to Int. For example, a cue point of 12.5 gives ImaAdBreak(12) stored
            // under key 12.5. getOrCreateAdBreak finds it only if the pod's time offset equals
            // that key.
            val adBreak = ImaAdBreak(it.toInt(), AdIntegrationKind.GOOGLE_IMA)
            adBreaksByOffset[it.toDouble()] = adBreak
            adEventBus.emit(AdBreakReadyEvent(Date(), adBreak))
        }

        // The next request is sent only after this manager is placed, which keeps one request in
        // flight.
        requestNextPendingAds()

        // If content ended before this manager arrived, it gets the same handling as the ENDED
        // listener.
        if (contentPlayer.isEnded) {
            contentEnded = true
            imaAdapter?.onContentEnded()
        }
    }

    /**
     * Returns null for a null ad. For example, a pod offset of 30.0 finds the break registered
     * from a 30.0 cue point, while an unknown offset creates a break that already holds this ad at
     * its pod position.
     */
    fun getOrCreateAdBreak(ad: Ad?): ImaAdBreak? {
        if (ad == null) {
            return null
        }

        // Keys come from Float cue points, so the pod's offset is rounded the same way.
        val offset = ad.getAdPodInfo().getTimeOffset().toFloat().toDouble()
        var adBreak = adBreaksByOffset[offset]
        if (adBreak == null) {
            // The new break gets the pod info and this ad at once. Under the same key, a later
            // event of this pod finds the ad by its position.
            adBreak = ImaAdBreak(
                ad.getAdPodInfo().getTimeOffset().toInt(),
                AdIntegrationKind.GOOGLE_IMA
            ).also { newAdBreak ->
                newAdBreak.setPodInfo(ad.getAdPodInfo())
                newAdBreak.addAd(ad.getAdPodInfo().getAdPosition() - 1, ImaAd(ad, newAdBreak, AdIntegrationKind.GOOGLE_IMA))
                adBreaksByOffset[offset] = newAdBreak
                adEventBus.emit(AdBreakReadyEvent(Date(), newAdBreak))
            }
        }

        return adBreak
    }

    /**
     * Reads 0 seconds when no manager is active or it has no progress.
     */
    fun getAdCurrentTimeSeconds(): Double {
        val currentTimeMs = adsManager?.adProgress?.currentTimeMs ?: 0L
        return TimeConverter.msToSeconds(currentTimeMs)
    }

    companion object {
        private const val TAG = "THEO_GoogleIMA"

        /**
         * Walks the whole view tree below group, changing only SurfaceViews whose visibility
         * differs and descending into every other ViewGroup; other views are left untouched.
         */
        @JvmStatic
        fun setSurfaceViewsVisibility(group: ViewGroup, visibility: Int) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)

                if (child is SurfaceView && child.visibility != visibility) {
                    child.visibility = visibility
                } else if (child is ViewGroup) {
                    setSurfaceViewsVisibility(child, visibility)
                }
            }
        }
    }
}
