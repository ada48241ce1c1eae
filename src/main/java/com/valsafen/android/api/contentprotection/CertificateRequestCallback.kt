package com.valsafen.android.api.contentprotection

/**
 * Takes the certificate request, as the integration changed it, on to be sent.
 */
fun interface CertificateRequestCallback {
    fun request(request: Request)
}
