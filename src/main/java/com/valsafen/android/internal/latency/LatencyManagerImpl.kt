package com.valsafen.android.internal.latency

import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager

/**
 * The latency manager of a player that does not manage live latency.
 */
class LatencyManagerImpl : LatencyManager {
    override val currentLatencyConfiguration: LatencyConfiguration? = null
    override val currentLatency: Double? = null
}
