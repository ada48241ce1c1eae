/*
 * Turns IMA dynamic ad insertion events raised on the player's Ads into the player's own ad break
 * and ad model, and re-sends them through an AdEventDispatcher. init registers one listener per
 * event type. Progress types go through onAdEvent, which finds or creates the break and fills in
 * its ads, while break end, progress, cue point and error types have their own handlers. Breaks
 * live in the inherited adBreaks list, and currentAdBreak and currentAd mark the active pair. Cue
 * point changes pre-create breaks, progress marks them played, and release finishes the active ad
 * and detaches every registered listener.
 */
package com.valsafen.android.internal.ads.wrapper

import model.InternalDaiAd
import model.InternalDaiAdBreak

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.player.Player

internal class DaiAdsWrapper(
    val player: Player,
    private val daiIntegration: GoogleDaiIntegration,
    private val eventDispatcher: AdEventDispatcher
) : AdsWrapper<InternalDaiAdBreak>() {

    private val ads: Ads = player.ads
    /**
     * One listener per event type, kept so that release can remove each one from ads.
     */
    private val listeners = HashMap<GoogleImaAdEventType, EventListener<GoogleImaAdEvent>>()

    /**
     * Set by onAdEvent, and cleared when the ad or its break finishes.
     */
    private var currentAd: InternalDaiAd? = null
    /**
     * Holds at most one ad: the one currently playing.
     */
    override fun getAds(): List<Ad> {
        return currentAd?.let {
            listOf<Ad>(it)
        } ?: emptyList()
    }

    /**
     * Pending means the break has not yet been marked played by onAdProgress.
     */
    override fun getPendingAdBreaks(): List<InternalDaiAdBreak?> {
        val list = ArrayList<InternalDaiAdBreak?>()
        for (adBreak in adBreaks) {
            if (!adBreak.isPlayed) {
                list.add(adBreak)
            }
        }
        return list
    }

    override fun release() {
        // Closing events for an active ad and break are sent before the listeners are detached.
        finishCurrentAd()
        for ((key, value) in listeners) {
            ads.removeEventListener(key, value)
        }
        listeners.clear()
    }

    override fun finishCurrentAd() {
        val currentAd: InternalDaiAd? = this.currentAd
        if (currentAd != null) {
            // COMPLETED and AD_BREAK_ENDED are sent for whatever is active before both are
            // cleared, so a release mid-ad still closes them.
            eventDispatcher.dispatchAdEvent(GoogleImaAdEventType.COMPLETED, currentAd, null, null)
            this.currentAd = null
        }
        val currentAdBreak = currentAdBreak
        if (currentAdBreak != null) {
            eventDispatcher.dispatchAdBreakEvent(
                GoogleImaAdEventType.AD_BREAK_ENDED,
                currentAdBreak,
                null,
                null
            )
            this.currentAdBreak = null
        }
        super.finishCurrentAd()
    }

    private fun onCuePointsChanged(event: GoogleImaAdEvent) {
        for (cuePoint in daiIntegration.cuePoints) {
            // Cue point times are in milliseconds. Example: a start of 30500 and an end of 45500
            // give startTime 30.5 and duration 15.0, and the break is matched and stored at second
            // 30.
            val startTime = cuePoint.startTimeMs * 0.001
            // Only cue points without a known ad break at the same start second get a new one.
            if (adBreaks.none { it.startTime == startTime.toInt() }) {
                val duration = cuePoint.endTimeMs * 0.001 - startTime
                // In that example the new break gets 15 and 15.0, start 30 and no pod info;
                // onAdEvent fills in the pod info once an ad of the break arrives.
                val internalDaiAdBreak = InternalDaiAdBreak(
                    duration.toInt(),
                    duration,
                    startTime.toInt(),
                    null
                )
                adBreaks.add(internalDaiAdBreak)
            }
        }
    }

    private fun onAdBreakEnded(event: GoogleImaAdEvent) {
        adStarted = false
        currentAd = null
        // The duration is zeroed and the end event sent while currentAdBreak is still set, because
        // dispatchAdTypeEvent reads it; only then is it cleared.
        currentAdBreak?.let {
            it.duration = 0.0
            dispatchAdTypeEvent(
                event.type as GoogleImaAdEventType,
                false,
                false,
                event.getAdData()
            )
            currentAdBreak = null
        }

    }

    private fun onAdProgress(event: GoogleImaAdEvent) {
        // A break counts as played only once the player's time is above zero, and from then on
        // onAdEvent lookups and getPendingAdBreaks skip it.
        if (player.currentTime > 0.0) {
            currentAdBreak?.also { it.isPlayed = true }
        }
    }

    private fun onAdError(event: GoogleImaAdEvent) {
        val error = (event as? GoogleImaAdErrorEvent)?.adError

        // CLICKED, TAPPED and the icon types are listened for but fall to the else branch and
        // dispatch nothing here.
        when (val type = event.type as GoogleImaAdEventType) {
            GoogleImaAdEventType.AD_ERROR,
            GoogleImaAdEventType.AD_BUFFERING,
            GoogleImaAdEventType.SKIPPED -> eventDispatcher.dispatchAdEvent(
                type,
                currentAd,
                event.adData,
                error
            )
            GoogleImaAdEventType.AD_BREAK_FETCH_ERROR -> eventDispatcher.dispatchAdBreakEvent(
                type,
                currentAdBreak,
                event.adData,
                error
            )
            else -> {}
        }
    }

    private fun onAdEvent(event: GoogleImaAdEvent) {
        when (event.type) {
            GoogleImaAdEventType.STARTED -> adStarted = true
            GoogleImaAdEventType.AD_BREAK_ENDED -> adStarted = false
            else -> {}
        }

        event.ad?.also { daiAd ->
            val adOffset = daiAd.imaAd.adPodInfo.timeOffset
            // Break lookup order: the active break first, then an unplayed break at the same whole
            // second as the pod's timeOffset, and otherwise a new break at the player's current
            // second, sized by the pod's maxDuration and added to adBreaks.
            var adBreak: InternalDaiAdBreak = (currentAdBreak ?: adBreaks.find { it.startTime == adOffset.toInt() && !it.isPlayed })
                ?: InternalDaiAdBreak(
                    daiAd.imaAd.adPodInfo.maxDuration.toInt(),
                    daiAd.imaAd.adPodInfo.maxDuration,
                    player.currentTime.toInt(),
                    daiAd.imaAd.adPodInfo
                ).also { adBreaks.add(it) }
            if (adBreak.adPodInfo == null) {
                adBreak.adPodInfo = daiAd.imaAd.adPodInfo
            }
            val totalAds = daiAd.imaAd.adPodInfo.totalAds
            val newAdBreak = adBreak.ads.isEmpty()
            // The break's ad list is sized to the pod's totalAds once, on the break's first ad
            // event; for example, totalAds 3 gives three placeholder ads.
            if (newAdBreak) {
                for (i in 0 until totalAds) {
                    adBreak.ads.add(InternalDaiAd(adBreak))
                }
            }

            // adPosition is one-based, so position 2 of 3 maps to index 1.
            val adIndex = daiAd.imaAd.adPodInfo.adPosition - 1
            val ad = adBreak.ads[adIndex] as InternalDaiAd
            // State 2 marks an ad whose data has been filled in from the IMA ad.
            val newAd = ad.state != 2
            if (newAd) {
                ad.googleImaAd = daiAd
                ad.id = daiAd.imaAd.adId
                ad.companions = ArrayList()
                ad.skipOffset = -1
                ad.state = 2
            }
            // Both are set before dispatching so that the start events carry this break and this
            // ad.
            currentAdBreak = adBreak
            currentAd = ad
            dispatchAdTypeEvent(event.type as GoogleImaAdEventType, newAdBreak, newAd, event.adData)
        }
    }

    fun addListener(
        imaAdEventType: GoogleImaAdEventType,
        eventListener: EventListener<GoogleImaAdEvent>
    ) {
        listeners[imaAdEventType] = eventListener
        ads.addEventListener(imaAdEventType, eventListener)
    }

    fun dispatchAdTypeEvent(
        eventType: GoogleImaAdEventType,
        newAdBreak: Boolean,
        newAd: Boolean,
        adData: Map<String?, String?>?
    ) {
        // For progress types, start events come first: a new break sends AD_BREAK_STARTED and a
        // new ad sends STARTED. Example: a first MIDPOINT on an unseen break sends
        // AD_BREAK_STARTED, then STARTED, then MIDPOINT.
        if (eventType in adEventTypes) {
            if (newAdBreak) {
                eventDispatcher.dispatchAdBreakEvent(
                    GoogleImaAdEventType.AD_BREAK_STARTED,
                    currentAdBreak,
                    adData,
                    null
                )
            }
            if (newAd) {
                eventDispatcher.dispatchAdEvent(
                    GoogleImaAdEventType.STARTED,
                    currentAd,
                    adData,
                    null
                )
            }
        }

        // STARTED is sent only through the newAd path above, so it never goes out twice for one
        // ad.
        when (eventType) {
            GoogleImaAdEventType.AD_BREAK_ENDED -> {
                eventDispatcher.dispatchAdBreakEvent(eventType, currentAdBreak, adData, null)
            }
            GoogleImaAdEventType.COMPLETED,
            GoogleImaAdEventType.FIRST_QUARTILE,
            GoogleImaAdEventType.MIDPOINT,
            GoogleImaAdEventType.THIRD_QUARTILE -> {
                eventDispatcher.dispatchAdEvent(eventType, currentAd, adData, null)
            }
            else -> {}
        }
    }

    init {
        // Each progress type goes through onAdEvent, the other types have their own handlers, and
        // every listener is recorded for release.
        adEventTypes.forEach { type ->
            addListener(type) {
                onAdEvent(it)
            }
        }

        addListener(GoogleImaAdEventType.AD_BREAK_ENDED, ::onAdBreakEnded)
        addListener(GoogleImaAdEventType.AD_PROGRESS, ::onAdProgress)
        addListener(GoogleImaAdEventType.CUEPOINTS_CHANGED, ::onCuePointsChanged)
        forwardedEventTypes.forEach { type ->
            addListener(type, ::onAdError)
        }
    }

    companion object {
        private val adEventTypes = arrayOf(
            GoogleImaAdEventType.STARTED,
            GoogleImaAdEventType.FIRST_QUARTILE,
            GoogleImaAdEventType.MIDPOINT,
            GoogleImaAdEventType.THIRD_QUARTILE,
            GoogleImaAdEventType.COMPLETED
        )

        /**
         * These types are routed to onAdError; only the first four lead to a dispatch there.
         */
        private val forwardedEventTypes = arrayOf(
            GoogleImaAdEventType.SKIPPED,
            GoogleImaAdEventType.AD_ERROR,
            GoogleImaAdEventType.AD_BUFFERING,
            GoogleImaAdEventType.AD_BREAK_FETCH_ERROR,
            GoogleImaAdEventType.CLICKED,
            GoogleImaAdEventType.TAPPED,
            GoogleImaAdEventType.ICON_TAPPED,
            GoogleImaAdEventType.ICON_FALLBACK_IMAGE_CLOSED
        )
    }
}
