/*
 * Builds an analytics error event of type VALSAFEN_ERROR that holds the error text and the
 * player's current time. The event time defaults to the clock in milliseconds at creation and the
 * sequence number defaults to 0, and serialize writes all of these out as one positional JSON
 * array.
 */
package com.valsafen.android.internal.analytics2

import com.google.gson.JsonArray
import com.google.gson.JsonElement

class AnalyticsErrorEvent (
    private val error: String,
    private val currentTime: Long,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0,
    ): AnalyticsEvent(
    eventType = AnalyticsEventType.VALSAFEN_ERROR,
    eventTime = eventTime,
    sequenceNumber = sequenceNumber
) {

    /**
     * Positional array, so element order matters: sequence number, type id, event time, current
     * time, error.
     */
    override fun serialize(): JsonElement {
        val element = JsonArray()
        element.add(sequenceNumber)
        element.add(eventType.id)
        element.add(eventTime)
        element.add(currentTime)
        element.add(error)
        return element
    }
}
