/*
 * Adapts license requests for Axinom-configured sources by adding the configured token as an
 * X-AxDRM-Message header, then hands the request to the base class. register installs an
 * AxinomFactory for both PlayReady and Widevine under the Axinom integration id. The factory turns
 * a matching DRM configuration into an AxinomIntegration and throws for any other configuration
 * type.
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
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration

class AxinomIntegration(private val drmConfiguration: AxinomDRMConfiguration) : ContentProtectionIntegration() {

    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        val licenseToken = drmConfiguration.token
        // A header already on the request is kept, so the configured token only fills in a missing
        // one.
        if (!request.headers.containsKey("X-AxDRM-Message")) {
            request.headers["X-AxDRM-Message"] = licenseToken
        }
        // Delegates to the base handler only after the header is set, passing on the same request
        // and callback.
        super.onLicenseRequest(request, callback)
    }

    companion object {
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            val integrationId = DRMIntegrationId.AXINOM.id

            // Each key system gets its own factory instance, and both instances build the same
            // integration type.
            global.registerContentProtectionIntegration(integrationId, KeySystemId.PLAYREADY, AxinomFactory())
            global.registerContentProtectionIntegration(integrationId, KeySystemId.WIDEVINE, AxinomFactory())
        }
    }

    class AxinomFactory : ContentProtectionIntegrationFactory {
        override fun build(drmConfiguration: DRMConfiguration): ContentProtectionIntegration {
            if (drmConfiguration is AxinomDRMConfiguration) {
                return AxinomIntegration(drmConfiguration)
            } else {
                throw IllegalArgumentException("Invalid DRM configuration, expected a ${AxinomDRMConfiguration::class.simpleName}")
            }
        }
    }
}
