/*
 * Posts and cancels notifications by integer id.
 */
package com.valsafen.android.internal.cache.notifications

import android.app.Notification

interface TheoNotificationManager {
    fun notify(id: Int, notification: Notification)

    fun cancel(id: Int)
}
