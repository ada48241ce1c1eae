package com.valsafen.android.api.hesp

/**
 * What a HESP stream reports beyond the player's own events.
 */
interface HespApi {
    fun addEventListener(listener: EventListener)

    fun removeEventListener(listener: EventListener)

    interface EventListener {
        fun onGoLive()

        fun onLatencyRecoverySeek()
    }
}
