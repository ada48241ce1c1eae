package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAd
import com.valsafen.android.api.ads.ima.GoogleImaAdErrorEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.core.TimedEvent
import com.valsafen.android.internal.t.ErrorEvent
import java.util.Date

/**
 * Sends the IMA integration's events out on the player's ads: its own ads events, each IMA event
 * under the GoogleImaAdEventType of its name, and IMA errors both as an ads error and as an IMA
 * AD_ERROR.
 */
class AdsEventEmitter(private val ads: AdsImpl) {
    fun emit(event: AdsEvent) {
        ads.dispatchEvent(event)
    }

    fun emit(type: AdEvent.AdEventType, ad: ImaAd?, adData: Map<String, String>?) {
        ads.dispatchEvent(ImaAdEvent(GoogleImaAdEventType.of(type.name), ad, adData))
    }

    fun emit(error: AdError, ad: ImaAd?, adData: Map<String, String>?) {
        ads.dispatchEvent(ErrorEvent(Date(), error, error.message ?: error.errorCode.name))
        ads.dispatchEvent(ImaAdErrorEvent(error, ad, adData))
    }
}

open class ImaAdEvent(type: GoogleImaAdEventType, private val ad: GoogleImaAd?, private val adData: Map<String, String>?) :
    TimedEvent<AdsEvent>(type, Date()), GoogleImaAdEvent {
    override fun getAd(): GoogleImaAd? = ad

    override fun getAdData(): Map<String, String> = adData ?: emptyMap()
}

class ImaAdErrorEvent(private val adError: AdError, ad: GoogleImaAd?, adData: Map<String, String>?) :
    ImaAdEvent(GoogleImaAdEventType.AD_ERROR, ad, adData), GoogleImaAdErrorEvent {
    override fun getAdError(): AdError = adError
}
