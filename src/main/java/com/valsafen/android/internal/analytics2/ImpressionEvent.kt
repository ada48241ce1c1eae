/*
 * New-impression event holding the source string and an optional source type; only the source
 * reaches its JSON, and the type stays a readable property.
 */
package com.valsafen.android.internal.analytics2

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.valsafen.android.api.source.SourceType

class ImpressionEvent(
    private val source: String,
    val sourceType: SourceType?,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0,
    ): AnalyticsEvent(
    eventType = AnalyticsEventType.NEW_IMPRESSION,
    eventTime = eventTime,
    sequenceNumber = sequenceNumber
) {

    /**
     * Builds a positional array of sequence number, type id, event time and source, in that order.
     */
    override fun serialize(): JsonElement {
        val element = JsonArray()
        element.add(sequenceNumber)
        element.add(eventType.id)
        element.add(eventTime)
        element.add(source)
        return element
    }
}
