/*
 * Keeps a count of open transfers that is safe across threads: onConnect adds one and onDisconnect
 * takes one away, and nothing stops the count going below zero.
 */
package com.valsafen.android.core.jsenv

import android.app.Application
import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the transfers that are under way.
 */
class NetworkHelper(private val application: Application) {
    private val activeTransfers = AtomicInteger()

    fun onConnect() {
        activeTransfers.incrementAndGet()
    }

    fun onDisconnect() {
        activeTransfers.decrementAndGet()
    }
}
