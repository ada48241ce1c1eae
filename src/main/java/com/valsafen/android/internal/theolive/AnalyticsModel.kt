package com.valsafen.android.internal.theolive

import com.valsafen.android.internal.theolive.analytics.AnalyticsData
import kotlin.math.roundToLong

enum class AnalyticsEventType {
    ERROR, PLAYBACK_RATE_CHANGE, PLAY, PLAYING, PAUSE, STALL_START, STALL_END, QUALITIES, LIVE_SEEK,
    LATENCY_RECOVERY_SEEK, QUALITY_CHANGE, VISIBILITY_CHANGE, BEACON, CHANNEL_INFO_LOADED, FALLBACK,
    INTENT_TO_FALLBACK, SOURCE_LOADED
}

enum class Visibility { HIDDEN, VISIBLE }

data class StoredEvent(
    val type: AnalyticsEventType,
    val sequenceNumber: Int,
    val currentTime: Double,
    val params: Map<String, Any?>?,
)

/**
 * What a beacon reports. An unknown latency (NaN) goes out as null, as JSON has no NaN.
 */
class BeaconPayload(
    val channel: String,
    val sessionId: String,
    val externalSessionId: String?,
    val userId: String?,
    latency: Double?,
    val averageBandwidth: Long?,
    val droppedFrames: Long,
    val averageBuffer: Double?,
    val isPaused: Boolean,
    val events: List<StoredEvent>,
) : AnalyticsData {
    val latency: Double? = latency?.takeIf { it.isFinite() }
}

data class ChannelInfoEvent(
    val channel: String,
    val sessionId: String,
    val externalSessionId: String?,
    val hesp: Boolean,
) : AnalyticsData

/**
 * Thrown for an endpoint that may not be played while analytics are disabled.
 */
class AnalyticsDisabledException : Exception("Analytics are disabled for this endpoint")

/**
 * Rounded to two decimals; null for NaN and the infinities, which JSON can't carry.
 */
fun Double.roundTwoDecimals(): Double? =
    if (isFinite()) (this * 100).roundToLong() / 100.0 else null
