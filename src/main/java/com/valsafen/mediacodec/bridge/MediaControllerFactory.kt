/*
 * Builds media controllers that are tied to a lifecycle, giving each one the factory's single
 * LifecycleManager.
 */
package com.valsafen.mediacodec.bridge

import com.valsafen.android.internal.r2.LifecycleMediaController
import com.valsafen.android.internal.lifecycle.LifecycleManager

/**
 * Unless one is passed in, each factory makes its own LifecycleManager, and every controller that
 * create returns shares it.
 */
class MediaControllerFactory(
    private val lifecycleManager: LifecycleManager = LifecycleManager()
) {
    private var currentMediaController: MediaController? = null

    fun create(): MediaController {
        val controller = LifecycleMediaController(lifecycleManager)
        currentMediaController = controller
        return controller
    }
}
