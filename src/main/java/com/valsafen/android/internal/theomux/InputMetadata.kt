package com.valsafen.android.internal.theomux

import androidx.annotation.Keep

/**
 * What the transmuxer is told about an input besides its bytes: the timestamp base to continue
 * from and the stream ids to keep.
 */
@Keep
class InputMetadata(
    @JvmField
    var baseTimestamp: TimestampWithBase?,
    @JvmField
    var videoPid: Short,
    @JvmField
    var audioPid: Short,
)
