/*
 * Defines the ad events dispatched to listeners. There are two open bases: one carries a required
 * AdBreak and the other a nullable Ad, and both extend TimedEvent with a Date supplied by the
 * caller. Each small subclass only fixes the event type, so which type an event has is decided by
 * the class that is built.
 */
package com.valsafen.android.internal.adevents

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdBreakEvent
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.ads.SingleAdEvent
import com.valsafen.android.internal.core.TimedEvent
import java.util.Date

// The ads' events, each about one ad break or one ad (which may be unknown).

open class AdBreakEventImpl(type: EventType<AdsEvent>, date: Date, private val adBreak: AdBreak) :
    TimedEvent<AdsEvent>(type, date), AdBreakEvent {
    /**
     * The break is a non-null constructor argument, so every break event has one.
     */
    override fun getAdBreak(): AdBreak = adBreak
}

/**
 * The break events cover ready, begin and end; each passes the caller's date through unchanged.
 */
class AdBreakReadyEvent(date: Date, adBreak: AdBreak) : AdBreakEventImpl(AdsEventTypes.AD_BREAK_READY, date, adBreak)
class AdBreakBeginEvent(date: Date, adBreak: AdBreak) : AdBreakEventImpl(AdsEventTypes.AD_BREAK_BEGIN, date, adBreak)
class AdBreakEndEvent(date: Date, adBreak: AdBreak) : AdBreakEventImpl(AdsEventTypes.AD_BREAK_END, date, adBreak)

open class SingleAdEventImpl(type: EventType<AdsEvent>, date: Date, private val ad: Ad?) :
    TimedEvent<AdsEvent>(type, date), SingleAdEvent {
    override fun getAd(): Ad? = ad
}

class AdLoadedEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_LOADED, date, ad)
/**
 * AdStartedEvent carries the AD_BEGIN type and AdCompletedEvent carries AD_END, so listeners have
 * to match on these type names, not on the class names.
 */
class AdStartedEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_BEGIN, date, ad)
class AdFirstQuartileEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_FIRST_QUARTILE, date, ad)
class AdMidpointEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_MIDPOINT, date, ad)
class AdThirdQuartileEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_THIRD_QUARTILE, date, ad)
class AdCompletedEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_END, date, ad)
class AdSkippedEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_SKIP, date, ad)
/**
 * Clicks and taps are kept as separate types, each with its own type constant.
 */
class AdClickedEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_CLICKED, date, ad)
class AdTappedEvent(date: Date, ad: Ad?) : SingleAdEventImpl(AdsEventTypes.AD_TAPPED, date, ad)
