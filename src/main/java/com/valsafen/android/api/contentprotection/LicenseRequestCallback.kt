package com.valsafen.android.api.contentprotection

/**
 * Takes the licence request, as the integration changed it, on to be sent.
 */
fun interface LicenseRequestCallback {
    fun request(request: Request)
}
