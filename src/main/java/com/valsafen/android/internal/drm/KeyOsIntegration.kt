/*
 * Fills in KeyOS license requests: an empty license URL falls back to a default for each key
 * system, and custom data goes into a customdata header. One integration class serves both key
 * systems. The factory picked at registration decides which key-system configuration and default
 * URL that class receives. PlayReady and Widevine each get their own factory under the KeyOS
 * integration id, and both factories throw for configurations that are not KeyOS.
 */
package com.valsafen.android.internal.drm

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSKeySystemConfiguration

/**
 * keySystemConfiguration may be null, and then only the shared custom data on drmConfiguration
 * applies.
 */
class KeyOsIntegration(
    private val drmConfiguration: KeyOSDRMConfiguration,
    private val keySystemConfiguration: KeyOSKeySystemConfiguration?,
    private val defaultLicenseUrl: String
) : ContentProtectionIntegration() {

    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        // Only an empty URL is replaced, so a URL already set on the request is kept.
        if (request.url.isEmpty()) {
            request.url = defaultLicenseUrl
        }

        // Key-system specific custom data takes precedence over the shared one
        val customData = keySystemConfiguration?.customdata ?: drmConfiguration.customdata
        // If both sources are null, no header is written; if only the shared value is set, that
        // value is sent.
        if (customData != null) {
            request.headers["customdata"] = customData
        }

        super.onLicenseRequest(request, callback)
    }

    companion object {
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            val integrationId = DRMIntegrationId.KEYOS.id

            global.registerContentProtectionIntegration(integrationId, KeySystemId.PLAYREADY, KeyOsPlayReadyFactory())
            global.registerContentProtectionIntegration(integrationId, KeySystemId.WIDEVINE, KeyOsWidevineFactory())
        }
    }

    class KeyOsPlayReadyFactory : ContentProtectionIntegrationFactory {
        override fun build(drmConfiguration: DRMConfiguration): ContentProtectionIntegration {
            if (drmConfiguration is KeyOSDRMConfiguration) {
                // Passes the playready sub-configuration, which may be null, together with the
                // PlayReady default license URL.
                return KeyOsIntegration(drmConfiguration, drmConfiguration.playready, "https://pr-keyos.licensekeyserver.com/core/rightsmanager.asmx")
            } else {
                throw IllegalArgumentException("Invalid DRM configuration, expected a ${KeyOSDRMConfiguration::class.simpleName}")
            }
        }
    }

    class KeyOsWidevineFactory : ContentProtectionIntegrationFactory {
        override fun build(drmConfiguration: DRMConfiguration): ContentProtectionIntegration {
            if (drmConfiguration is KeyOSDRMConfiguration) {
                // Built the same way as the PlayReady factory, but with the widevine
                // sub-configuration and the Widevine default URL.
                return KeyOsIntegration(drmConfiguration, drmConfiguration.widevine, "https://wv-keyos.licensekeyserver.com/")
            } else {
                throw IllegalArgumentException("Invalid DRM configuration, expected a ${KeyOSDRMConfiguration::class.simpleName}")
            }
        }
    }
}
