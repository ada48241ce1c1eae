package com.valsafen.android.internal.license2

/**
 * The licence last selected for the player or its source; null until one is.
 */
class LicenseHolder {
    @Volatile
    private var license: License? = null

    fun getLicense(): License? = license

    fun setLicense(license: License) {
        this.license = license
    }
}
