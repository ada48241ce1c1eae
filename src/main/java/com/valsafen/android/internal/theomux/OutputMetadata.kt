/*
 * Mutable stream description exposed to Java as plain fields: identifiers, codecs, parameter sets,
 * first decode and presentation timestamps and frame rate, where the nullable fields may be
 * unknown.
 */
package com.valsafen.android.internal.theomux

class OutputMetadata(
    @JvmField
    var videoPid: Short,
    @JvmField
    var audioPid: Short,
    @JvmField
    var videoCodec: String?,
    @JvmField
    var audioCodec: String?,
    @JvmField
    var spsNal: ByteArray?,
    @JvmField
    var ppsNal: ByteArray?,
    @JvmField
    var firstDecodeTimestamp: TimestampWithBase,
    @JvmField
    var firstPresentationTimestamp: TimestampWithBase,
    @JvmField
    var firstVideoPresentationTimestamp: TimestampWithBase?,
    @JvmField
    var programMapTablePid: Short,
    @JvmField
    var videoFrameRate: Double?,
)
