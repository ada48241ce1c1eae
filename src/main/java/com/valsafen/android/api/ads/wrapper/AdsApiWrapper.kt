package com.valsafen.android.api.ads.wrapper

import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdsEventTypes

/**
 * Wraps the player's ads API for an ad event dispatcher; these are the events it passes on.
 */
interface AdsApiWrapper {
    companion object {
        val ALL_AD_EVENTS: List<EventType<*>> = AdsEventTypes.ALL

        val ALL_IMA_AD_EVENTS: List<GoogleImaAdEventType> = GoogleImaAdEventType.ALL
    }
}
