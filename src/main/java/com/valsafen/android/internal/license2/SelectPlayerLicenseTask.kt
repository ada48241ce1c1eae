/*
 * Selects the player license through LicenseSelector, stores it in the shared LicenseHolder for
 * later checks, and returns it.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.internal.license.SelectLicenseTask

class SelectPlayerLicenseTask(private val licenseHolder: LicenseHolder, private val licenseSelector: LicenseSelector) :
    SelectLicenseTask {
    override suspend fun selectLicense(): License {
        val license = licenseSelector.selectPlayerLicense()
        licenseHolder.setLicense(license)
        return license
    }
}
