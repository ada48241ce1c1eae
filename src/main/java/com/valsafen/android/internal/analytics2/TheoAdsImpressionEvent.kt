package com.valsafen.android.internal.analytics2

import com.google.gson.JsonArray
import com.google.gson.JsonElement

/**
 * Analytics event "THEOads ad impression": the three common fields only.
 */
class TheoAdsImpressionEvent : AnalyticsEvent(eventType = AnalyticsEventType.THEO_ADS_IMPRESSION) {

    override fun serialize(): JsonElement {
        val element = JsonArray()
        element.add(sequenceNumber)
        element.add(eventType.id)
        element.add(eventTime)
        return element
    }
}
