package com.valsafen.android.api.event.ads

import com.valsafen.android.api.event.EventType

/**
 * The types of the ads' events.
 */
object AdsEventTypes {
    @JvmField val AD_ERROR = EventType<AdsEvent>("aderror")
}
