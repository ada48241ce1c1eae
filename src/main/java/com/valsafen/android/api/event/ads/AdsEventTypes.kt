package com.valsafen.android.api.event.ads

import adevents.AdEvent2
import com.valsafen.android.api.event.EventType

/**
 * The types of the ads' events.
 */
object AdsEventTypes {
    @JvmField val AD_ERROR = EventType<AdsEvent>("aderror")
    @JvmField val AD_BEGIN = EventType<AdEvent2>("adbegin")
}
