package com.valsafen.android.internal.hesp

import com.valsafen.android.api.hesp.HespApi
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the HESP listeners of a player and tells them what the stream reports.
 */
class HespApiImpl : HespApi {
    private val listeners = CopyOnWriteArrayList<HespApi.EventListener>()

    override fun addEventListener(listener: HespApi.EventListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removeEventListener(listener: HespApi.EventListener) {
        listeners.remove(listener)
    }

    fun onGoLive() = listeners.forEach { it.onGoLive() }

    fun onLatencyRecoverySeek() = listeners.forEach { it.onLatencyRecoverySeek() }
}
