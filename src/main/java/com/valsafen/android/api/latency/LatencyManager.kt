package com.valsafen.android.api.latency

/**
 * The live latency the player holds, and the settings it holds it with.
 */
interface LatencyManager {
    /**
     * The settings in use, or null when latency is not managed.
     */
    val currentLatencyConfiguration: LatencyConfiguration?

    /**
     * Seconds behind the live edge, or null when not playing live.
     */
    val currentLatency: Double?
}
