package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.UniversalAdId

/**
 * The id of an IMA ad in an ad registry.
 */
interface GoogleImaUniversalAdId {
    val imaUniversalAdId: UniversalAdId

    fun getUniversalAdIdRegistry(): String

    fun getUniversalAdIdValue(): String
}
