/*
 * Turns an AnalyticsReport into a Gson JSON tree. The six report fields become named properties,
 * and each event builds its own element through its serialize method, so this adapter never looks
 * at event types.
 */
package com.valsafen.android.internal.analytics2

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * Writes a report as one JSON object, its events as their positional arrays.
 */
class ReportTypeAdapter : JsonSerializer<AnalyticsReport> {
    override fun serialize(report: AnalyticsReport, type: Type, context: JsonSerializationContext): JsonElement {
        val json = JsonObject()
        json.addProperty("reportingTime", report.reportingTime)
        json.addProperty("sessionId", report.sessionId)
        json.addProperty("licenseKey", report.licenseKey)
        json.addProperty("version", report.version)
        json.addProperty("impressionId", report.impressionId)
        json.addProperty("mimeType", report.mimeType)
        val events = JsonArray()
        // Events keep their list order in the array, and an empty list still writes an empty
        // events array.
        report.events.forEach { events.add(it.serialize()) }
        json.add("events", events)
        return json
    }
}
