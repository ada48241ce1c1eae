package com.valsafen.android.internal.t

import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.internal.core.TimedEvent
import java.util.Date

/**
 * An ads error: what failed, and the cause when there is one.
 */
class ErrorEvent(date: Date, val error: Throwable?, val message: String) :
    TimedEvent<AdsEvent>(AdsEventTypes.AD_ERROR, date), AdsEvent
