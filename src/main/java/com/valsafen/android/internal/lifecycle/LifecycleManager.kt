package com.valsafen.android.internal.lifecycle

import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells the player's parts that the activity holding the player view paused or resumed.
 */
class LifecycleManager {
    private val listeners = CopyOnWriteArrayList<LifeCycleListener>()

    fun addListener(listener: LifeCycleListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: LifeCycleListener) {
        listeners.remove(listener)
    }

    fun onActivityPause() {
        listeners.forEach { it.onTPVActivityPause() }
    }

    fun onActivityResume() {
        listeners.forEach { it.onTPVActivityResume() }
    }
}
