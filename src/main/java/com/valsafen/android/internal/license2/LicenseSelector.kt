package com.valsafen.android.internal.license2

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.http.HttpRequest
import java.io.IOException
import java.net.URL

/**
 * Selects the player's licence: the one the licence server at the config's licence URL hands out
 * for the config's licence, or else the config's own. A licence is the maker's signed statement;
 * the key that checks its signature is not part of this code, so no licence verifies here.
 */
class LicenseSelector(private val config: ValsaFenConfig) {

    @Throws(LicenseException::class)
    suspend fun selectPlayerLicense(): License {
        val url = config.licenseUrl
        val license = if (url != null) fetchLicense(url) else config.license
        return verify(license ?: throw LicenseException("No license: this build has no baked-in license"))
    }

    /**
     * A source plays under the player's licence.
     */
    @Throws(LicenseException::class)
    fun selectSourceLicense(license: License?, source: SourceDescription?): License =
        license ?: throw LicenseException("No valid player license for the source")

    @Throws(LicenseException::class)
    fun checkFeatureLicense(license: License?, feature: Feature) {
        if (license == null || feature !in license.features) {
            throw LicenseException("The license does not cover $feature")
        }
    }

    private suspend fun fetchLicense(url: String): String {
        try {
            val response = HttpRequest(
                method = "POST",
                url = URL(url),
                headers = mapOf("Content-Type" to "text/plain"),
                body = (config.license ?: "").toByteArray(Charsets.UTF_8),
            ).open()
            val body = String(response.getBody(), Charsets.UTF_8)
            if (response.status >= 400) {
                throw LicenseException("License refused by the license server (${response.status}): $body")
            }
            return body
        } catch (e: IOException) {
            throw LicenseException("License server not reachable: ${e.message}")
        }
    }

    private fun verify(license: String): License =
        throw LicenseException("Invalid license: its signature can't be verified")
}
