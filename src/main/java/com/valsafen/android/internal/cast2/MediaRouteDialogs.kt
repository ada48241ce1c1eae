package com.valsafen.android.internal.cast2

import android.app.Activity
import android.app.Dialog
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

/**
 * The dialog in which the user picks the cast receiver.
 */
internal object MediaRouteDialogs {
    fun createDialog(mediaRouter: MediaRouter, selector: MediaRouteSelector, activity: Activity): Dialog =
        MediaRouteChooserDialog(activity).apply { setRouteSelector(selector) }
}
