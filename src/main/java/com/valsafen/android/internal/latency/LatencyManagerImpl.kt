package com.valsafen.android.internal.latency

import com.valsafen.android.api.latency.LatencyConfiguration
import com.valsafen.android.api.latency.LatencyManager

/**
 * The latency manager of a player that does not manage live latency.
 */
class LatencyManagerImpl : LatencyManager {
    override fun getCurrentLatencyConfiguration(): LatencyConfiguration? = null

    /**
     * Not a number: there is no live latency to report.
     */
    override fun getCurrentLatency(): Double = Double.NaN
}
