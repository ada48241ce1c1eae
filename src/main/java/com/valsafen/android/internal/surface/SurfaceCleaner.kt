/*
 * Clears a Surface through EglSurfaceUtil on the calling thread. If that reports failure, a single
 * retry is posted to the main looper 50 ms later, and the retry's result is ignored.
 */
package com.valsafen.android.internal.surface

import android.os.Handler
import android.os.Looper
import android.view.Surface

internal class SurfaceCleaner(
    private val surfaceUtil: EglSurfaceUtil = EglSurfaceUtil(),
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())
) {

    fun clean(surface: Surface) {
        if (!surfaceUtil.clear(surface)) {
            mainThreadHandler.postDelayed(
                {
                    // Retry once after 50 ms
                    surfaceUtil.clear(surface)
                },
                50L
            )
        }
    }

}
