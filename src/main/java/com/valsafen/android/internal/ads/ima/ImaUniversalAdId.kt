/*
 * Exposes an IMA UniversalAdId through the player's GoogleImaUniversalAdId interface, reading
 * registry and value from the wrapped IMA object on each call.
 */
package com.valsafen.android.internal.ads.ima

import com.google.ads.interactivemedia.v3.api.UniversalAdId
import com.valsafen.android.api.ads.ima.GoogleImaUniversalAdId

internal class ImaUniversalAdId(override val imaUniversalAdId: UniversalAdId) : GoogleImaUniversalAdId {
    override fun getUniversalAdIdRegistry(): String {
        return imaUniversalAdId.adIdRegistry
    }

    override fun getUniversalAdIdValue(): String {
        return imaUniversalAdId.adIdValue
    }
}
