package com.valsafen.android.internal.theomux

import androidx.annotation.Keep

/**
 * A media timestamp in ticks of the given timescale.
 */
@Keep
class TimestampWithBase(
    @JvmField
    var timestamp: Long,
    @JvmField
    var timescale: Long,
)
