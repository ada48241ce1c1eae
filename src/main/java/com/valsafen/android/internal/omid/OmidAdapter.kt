package com.valsafen.android.internal.omid

import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.OmidFriendlyObstruction
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player's Open Measurement object; ad integrations that measure register here and are told
 * of each friendly obstruction.
 */
class OmidAdapter : Omid {
    private val listeners = CopyOnWriteArrayList<OmidListener>()

    fun addListener(listener: OmidListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: OmidListener) {
        listeners.remove(listener)
    }

    override fun addFriendlyObstruction(obstruction: OmidFriendlyObstruction) {
        listeners.forEach { it.onFriendlyObstructionAdded(obstruction) }
    }

    override fun removeAllFriendlyObstructions() {
        listeners.forEach { it.onFriendlyObstructionsRemoved() }
    }
}
