/*
 * Picks a source license from the license currently held and the source description, which may be
 * null. It then replaces the held license with the result and returns it.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.license.SelectLicenseTask

class SelectSourceLicenseTask(
    private val licenseHolder: LicenseHolder,
    private val licenseSelector: LicenseSelector,
    private val sourceDescription: SourceDescription?
) :
    SelectLicenseTask {
    override suspend fun selectLicense(): License {
        val currentLicense = licenseHolder.getLicense()
        val license = licenseSelector.selectSourceLicense(currentLicense, sourceDescription)
        licenseHolder.setLicense(license)
        return license
    }
}
