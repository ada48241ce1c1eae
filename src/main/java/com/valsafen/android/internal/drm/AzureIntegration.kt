/*
 * Prepares content-protection requests for Azure-configured sources. Certificate requests can be
 * pointed at a configured certificate URL, and license requests get the configured token as a
 * bearer Authorization header. Both hooks change the request in place and then call the base
 * implementation with the same callback. register maps PlayReady and Widevine under the Azure
 * integration id to AzureFactory instances, which accept only AzureDRMConfiguration.
 */
package com.valsafen.android.internal.drm

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.contentprotection.CertificateRequestCallback
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.LicenseRequestCallback
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.AzureDRMConfiguration

class AzureIntegration(private val drmConfiguration: AzureDRMConfiguration) : ContentProtectionIntegration() {

    override fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) {
        val certificateURL = drmConfiguration.certificateURL
        // An empty certificate URL leaves the request's own URL in place.
        if (certificateURL.isNotEmpty()) {
            request.url = certificateURL
        }
        super.onCertificateRequest(request, callback)
    }

    override fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        val licenseToken = drmConfiguration.token
        // This always overwrites any existing Authorization header; a token abc yields the value
        // Bearer abc.
        request.headers["Authorization"] = "Bearer $licenseToken"
        super.onLicenseRequest(request, callback)
    }

    companion object {
        @JvmStatic
        fun register(global: ValsaFenGlobal) {
            val integrationID = DRMIntegrationId.AZURE.id

            global.registerContentProtectionIntegration(integrationID, KeySystemId.PLAYREADY, AzureFactory())
            global.registerContentProtectionIntegration(integrationID, KeySystemId.WIDEVINE, AzureFactory())
        }
    }

    class AzureFactory : ContentProtectionIntegrationFactory {
        override fun build(drmConfiguration: DRMConfiguration): ContentProtectionIntegration {
            if (drmConfiguration is AzureDRMConfiguration) {
                return AzureIntegration(drmConfiguration)
            } else {
                throw IllegalArgumentException("Invalid DRM configuration, expected a ${AzureDRMConfiguration::class.simpleName}")
            }
        }
    }
}
