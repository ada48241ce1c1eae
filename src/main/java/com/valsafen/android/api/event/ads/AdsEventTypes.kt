/*
 * Holds one event type per ads event, each named by the lower-case string it is dispatched under,
 * and ALL, which lists them in declaration order.
 */
package com.valsafen.android.api.event.ads

import adevents.AdEvent
import com.valsafen.android.api.event.EventType

/**
 * The types of the ads' events.
 */
object AdsEventTypes {
    @JvmField val AD_ERROR = EventType<AdsEvent>("aderror")
    @JvmField val AD_BREAK_READY = EventType<AdBreakEvent>("adbreakready")
    @JvmField val AD_BREAK_BEGIN = EventType<AdBreakEvent>("adbreakbegin")
    @JvmField val AD_BREAK_END = EventType<AdBreakEvent>("adbreakend")
    @JvmField val AD_LOADED = EventType<AdEvent>("adloaded")
    @JvmField val AD_BEGIN = EventType<AdEvent>("adbegin")
    @JvmField val AD_FIRST_QUARTILE = EventType<AdEvent>("adfirstquartile")
    @JvmField val AD_MIDPOINT = EventType<AdEvent>("admidpoint")
    @JvmField val AD_THIRD_QUARTILE = EventType<AdEvent>("adthirdquartile")
    @JvmField val AD_END = EventType<AdEvent>("adend")
    @JvmField val AD_SKIP = EventType<AdEvent>("adskip")
    @JvmField val AD_CLICKED = EventType<AdEvent>("adclicked")
    @JvmField val AD_TAPPED = EventType<AdEvent>("adtapped")

    /**
     * Typed as EventType of AdsEvent even though entries are declared with AdBreakEvent or
     * AdEvent; EventType is covariant in E, so each fits. Declared after the constants so they are
     * initialised when listOf reads them; AdsApiWrapper.ALL_AD_EVENTS reads this list.
     */
    @JvmField val ALL: List<EventType<AdsEvent>> = listOf(
        AD_ERROR, AD_BREAK_READY, AD_BREAK_BEGIN, AD_BREAK_END, AD_LOADED, AD_BEGIN, AD_FIRST_QUARTILE,
        AD_MIDPOINT, AD_THIRD_QUARTILE, AD_END, AD_SKIP, AD_CLICKED, AD_TAPPED,
    )
}
