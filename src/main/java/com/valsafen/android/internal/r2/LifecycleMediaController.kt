/*
 * Registers itself with the LifecycleManager on construction and mirrors its pause and resume
 * calls in isActive; this class never removes the registration.
 */
package com.valsafen.android.internal.r2

import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.mediacodec.bridge.MediaController

/**
 * A media controller that stops its decoders while the activity is paused.
 */
internal class LifecycleMediaController(lifecycleManager: LifecycleManager) : MediaController, LifeCycleListener {
    /**
     * Starts true; only the two callbacks change it, and other code can only read it.
     */
    override var isActive: Boolean = true
        private set

    init {
        lifecycleManager.addListener(this)
    }

    override fun onTPVActivityPause() {
        isActive = false
    }

    override fun onTPVActivityResume() {
        isActive = true
    }
}
