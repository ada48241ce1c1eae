/*
 * Suspending contract that selects a License, or throws LicenseException.
 */
package com.valsafen.android.internal.license

import com.valsafen.android.internal.license2.LicenseException

interface SelectLicenseTask {
    @Throws(LicenseException::class)
    suspend fun selectLicense(): License
}
