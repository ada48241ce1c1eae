package com.valsafen.android.api.contentprotection

/**
 * Changes the licence and certificate requests of a DRM-protected source before they are sent.
 * Each hook passes the request on unchanged by default.
 */
abstract class ContentProtectionIntegration {
    open fun onCertificateRequest(request: Request, callback: CertificateRequestCallback) {
        callback.request(request)
    }

    open fun onLicenseRequest(request: Request, callback: LicenseRequestCallback) {
        callback.request(request)
    }
}
