package com.valsafen.android.internal.analytics

import com.valsafen.android.api.source.SourceType
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.analytics2.AnalyticsEvent
import com.valsafen.android.internal.analytics2.AnalyticsReport
import com.valsafen.android.internal.analytics2.AnalyticsErrorEvent
import com.valsafen.android.internal.analytics2.ImpressionEvent
import com.valsafen.android.internal.analytics2.InvalidLicenseEvent
import com.valsafen.android.internal.analytics2.TheoAdsImpressionEvent
import com.valsafen.android.internal.license2.LicenseHolder
import com.valsafen.android.internal.util2.ValsaFenConfigLoader
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.valsafen.android.internal.analytics2.ReportSender

/**
 * Turns the player's impressions, errors and licence errors into numbered analytics events and
 * sends them as reports, under the session id and the held licence's key, to the endpoint that
 * the manifest meta-data VALSAFEN_ANALYTICS_URL names (with none, nothing is sent). Impressions
 * and licence errors go out at once, with whatever waits; other events wait up to
 * [BATCH_DELAY_MS] for company. The last argument of each report call is unused.
 */
class AnalyticsReporter(private val licenseHolder: LicenseHolder) {
    private val sender = ReportSender()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val pending = mutableListOf<AnalyticsEvent>()
    private var sequenceNumber = 0L
    private var impressionId: String? = null
    private var sourceType: SourceType? = null
    private var flushJob: Job? = null

    @Synchronized
    fun reportNewImpression(src: String, type: SourceType?, unused: Any?) {
        impressionId = UUID.randomUUID().toString()
        sourceType = type
        report(ImpressionEvent(src, type))
    }

    fun reportNewTheoAdsImpression(unused: Any?) = report(TheoAdsImpressionEvent())

    fun reportError(error: String, currentTimeMs: Long, unused: Any?) = report(AnalyticsErrorEvent(error, currentTimeMs))

    fun reportLicenseError(error: String, unused: Any?) = report(InvalidLicenseEvent(error))

    @Synchronized
    private fun report(event: AnalyticsEvent) {
        event.sequenceNumber = sequenceNumber++
        pending += event
        if (event.isImmediateEvent) {
            flush()
        } else if (flushJob == null) {
            flushJob = scope.launch {
                delay(BATCH_DELAY_MS)
                flush()
            }
        }
    }

    @Synchronized
    private fun flush() {
        flushJob?.cancel()
        flushJob = null
        if (pending.isEmpty()) return
        val report = AnalyticsReport(
            System.currentTimeMillis(),
            sender.getSessionId(),
            licenseHolder.getLicense()?.key ?: "",
            VERSION,
            impressionId,
            sourceType,
            pending.toList(),
        )
        pending.clear()
        val url = ValsaFenConfigLoader.getMetaDataString(AppContextHelper.getSingleTon().context, URL_KEY) ?: return
        scope.launch { sender.sendReport(report.serialize(), url) }
    }

    companion object {
        const val BATCH_DELAY_MS = 1000L
        private const val URL_KEY = "VALSAFEN_ANALYTICS_URL"
        private const val VERSION = "8.12.1"
    }
}
