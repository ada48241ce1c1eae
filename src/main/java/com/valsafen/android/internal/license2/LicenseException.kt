package com.valsafen.android.internal.license2

import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException

/**
 * The player's licence is missing, refused or doesn't cover what is asked.
 */
class LicenseException(message: String) : ValsaFenException(ErrorCode.LICENSE_ERROR, message)
