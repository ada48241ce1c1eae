/*
 * Bundles a batch of events with the report time, session id, licence key and version, and turns
 * itself into a JSON string through the shared ValsaFenSerializer once ReportTypeAdapter is
 * registered.
 */
package com.valsafen.android.internal.analytics2

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.JsonUtil.jsonStringifyAscii

class AnalyticsReport(
    val reportingTime: Long,
    val sessionId: String,
    val licenseKey: String,
    val version: String,
    impressionId: String?,
    type: SourceType?,
    val events: List<AnalyticsEvent>) {

    /**
     * A null impression id or source type becomes the text "unknown", so neither property is ever
     * null.
     */
    val impressionId: String = impressionId ?: "unknown"
    val mimeType: String = type?.mimeType ?: "unknown"

    fun serialize(): String {
        if (!serializerRegistered) {
            ValsaFenSerializer.registerTypeAdapter(AnalyticsReport::class.java, ReportTypeAdapter(), false)
            serializerRegistered = true
        }
        return jsonStringifyAscii(this)
    }

    companion object {

        /**
         * A process-wide flag, so the adapter is registered once for all reports rather than once
         * per instance.
         */
        private var serializerRegistered = false
    }

}
