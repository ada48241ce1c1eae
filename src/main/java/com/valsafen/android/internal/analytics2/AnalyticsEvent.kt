/*
 * Base analytics event with a type, a creation time, a sequence number that can be reassigned
 * later, and its own JSON form.
 */
package com.valsafen.android.internal.analytics2

import com.google.gson.JsonElement

abstract class AnalyticsEvent(
    val eventType: AnalyticsEventType,
    val eventTime: Long = System.currentTimeMillis(),
    var sequenceNumber: Long = 0
) {

    /**
     * Only new-impression and invalid-licence events qualify, which lets AnalyticsReporter send
     * them without the batching delay.
     */
    val isImmediateEvent: Boolean
        get() = eventType == AnalyticsEventType.NEW_IMPRESSION || eventType == AnalyticsEventType.VALSAFEN_INVALID_LICENSE

    abstract fun serialize(): JsonElement
}
