package com.valsafen.android.api.ads.wrapper

import com.google.ads.interactivemedia.v3.api.AdError
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.event.EventType

/**
 * Receives the ads' events from an ads wrapper, for an ad or an ad break.
 */
interface AdEventDispatcher {
    fun dispatchAdEvent(type: EventType<*>, ad: Ad?, data: Map<String?, String?>?, error: AdError?)

    fun dispatchAdBreakEvent(type: EventType<*>, adBreak: AdBreak?, data: Map<String?, String?>?, error: AdError?)
}
