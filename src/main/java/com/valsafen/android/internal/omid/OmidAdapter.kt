package com.valsafen.android.internal.omid

import com.valsafen.android.api.ads.Omid

/**
 * The player's Open Measurement object; ad integrations that measure register here.
 */
class OmidAdapter : Omid {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<Any>()

    fun addListener(listener: Any) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Any) {
        listeners.remove(listener)
    }
}
