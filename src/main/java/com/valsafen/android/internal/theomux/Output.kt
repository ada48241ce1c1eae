package com.valsafen.android.internal.theomux

import androidx.annotation.Keep

/**
 * The transmuxer's result: the fMP4 bytes and what it learnt about the streams.
 */
@Keep
class Output(
    @JvmField
    var data: OutputData,
    @JvmField
    var metadata: OutputMetadata,
)
