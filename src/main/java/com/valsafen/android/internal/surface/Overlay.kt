package com.valsafen.android.internal.surface

import android.view.View

/**
 * The layer drawn over the current video view, where timed content such as subtitles is shown.
 * It follows the view that RenderingTargetManager currently shows.
 */
class Overlay {
    var view: View? = null
        private set

    fun update(view: View) {
        this.view = view
    }

    /**
     * Removes everything drawn over the video, e.g. when a new source starts.
     */
    fun clear() {
        view?.overlay?.clear()
    }
}
