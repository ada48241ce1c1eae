/*
 * Selects and enforces licenses for one player on a background coroutine scope. selectLicense
 * launches the player-license task and keeps its Job; checkFeatureLicense and selectSourceLicense
 * launch work that first joins that Job, so selectLicense must be called before them. The selected
 * license lives in one LicenseHolder, which the AnalyticsReporter also receives. A
 * LicenseException on any of these paths goes to handleLicenseError.
 */
package com.valsafen.android.internal.license2

import android.util.Log

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.analytics.AnalyticsReporter
import com.valsafen.android.internal.analytics.PlaybackAnalytics
import com.valsafen.android.internal.contentplayer.InternalPlayer
import com.valsafen.android.internal.util2.TheoLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PlayerLicenseHandler(player: InternalPlayer, config: ValsaFenConfig) {
    private val player = player
    private val licenseSelector = LicenseSelector(config)
    private val licenseHolder = LicenseHolder()
    private val analyticsReporter = AnalyticsReporter(licenseHolder)
    /**
     * Gets the same player and reporter, so its playback events go through the reporter that reads
     * the shared holder.
     */
    private val analyticsTracker = PlaybackAnalytics(player, analyticsReporter)
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
    /**
     * Read inside the coroutines of checkFeatureLicense and selectSourceLicense; calling
     * selectLicense again replaces it, and later calls wait on the new job.
     */
    private lateinit var selectLicenseJob: Job

    /**
     * Logs if enabled, reports the message to analytics (empty string when it is null), then
     * invalidates the player on Dispatchers.Main.
     */
    suspend fun handleLicenseError(exception: LicenseException) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.e(LOG_TAG, "License error: ${exception.message}", exception)
        }
        analyticsReporter.reportLicenseError(exception.message ?: "", null)
        withContext(Dispatchers.Main) {
            player.invalidatePlayer(exception)
        }
    }

    fun checkFeatureLicense(feature: Feature) {
        scope.launch {
            // Waits for player selection, so the feature is checked against the license it stored.
            selectLicenseJob.join()
            try {
                licenseSelector.checkFeatureLicense(licenseHolder.getLicense(), feature)
            } catch (e: LicenseException) {
                handleLicenseError(e)
            }
        }
    }

    fun selectLicense() {
            selectLicenseJob = scope.launch {
            try {
                val selectPlayerLicenseTask = SelectPlayerLicenseTask(licenseHolder, licenseSelector)
                selectPlayerLicenseTask.selectLicense()
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.i(LOG_TAG, "Valid player license selected")
                }
            } catch (e: LicenseException) {
                handleLicenseError(e)
            }
        }
    }

    fun selectSourceLicense(description: SourceDescription?) {
        scope.launch {
            // Joining first means the source task starts from the license that player selection
            // put in the holder.
            selectLicenseJob.join()
            try {
                val selectSourceLicenseTask = SelectSourceLicenseTask(licenseHolder, licenseSelector, description)
                selectSourceLicenseTask.selectLicense()
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.i(LOG_TAG, "Valid source license selected")
                }
            } catch (e : LicenseException) {
                handleLicenseError(e)
            }
        }
    }

    companion object {
        private const val LOG_TAG = "PlayerLicenseHandler"
    }

    fun getAnalyticsReporter(): AnalyticsReporter = analyticsReporter
}
