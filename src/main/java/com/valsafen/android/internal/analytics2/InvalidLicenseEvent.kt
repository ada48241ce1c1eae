/*
 * Invalid-licence event carrying an error message; its type makes AnalyticsReporter send it at
 * once.
 */
package com.valsafen.android.internal.analytics2

import com.google.gson.JsonArray
import com.google.gson.JsonElement

class InvalidLicenseEvent(
    private val error: String,
    eventTime: Long = System.currentTimeMillis(),
    sequenceNumber: Long = 0,
    ): AnalyticsEvent(
    eventType = AnalyticsEventType.VALSAFEN_INVALID_LICENSE,
    eventTime = eventTime,
    sequenceNumber = sequenceNumber
) {

    /**
     * Uses the same positional layout as the impression event, with the error message last.
     */
    override fun serialize(): JsonElement {
        val element = JsonArray()
        element.add(sequenceNumber)
        element.add(eventType.id)
        element.add(eventTime)
        element.add(error)
        return element
    }
}
