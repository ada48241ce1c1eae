package com.valsafen.android.internal.analytics2

import com.google.gson.JsonElement

abstract class AnalyticsEvent(
    val eventType: EventType2,
    val eventTime: Long = System.currentTimeMillis(),
    var sequenceNumber: Long = 0
) {

    /**
     * Only new-impression and invalid-license events count as immediate.
     */
    val isImmediateEvent: Boolean
        get() = eventType == EventType2.NEW_IMPRESSION || eventType == EventType2.VALSAFEN_INVALID_LICENSE

    abstract fun serialize(): JsonElement
}
