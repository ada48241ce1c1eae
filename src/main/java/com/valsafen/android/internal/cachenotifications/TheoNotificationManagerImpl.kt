package com.valsafen.android.internal.cachenotifications

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import app.res.StringIds
import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.internal.cache.notifications.TheoNotificationManager

/**
 * Posts the caching notifications on the "valsafen_mediadownloader" channel, made on creation from
 * the app's channel builder.
 */
class TheoNotificationManagerImpl(context: Context, notificationBuilder: CacheNotificationsBuilder) :
    TheoNotificationManager {
    private val notificationManager = NotificationManagerCompat.from(context)

    init {
        val channel = NotificationChannelCompat.Builder("valsafen_mediadownloader", NotificationManagerCompat.IMPORTANCE_LOW)
            .setName(context.getString(StringIds.theo_download_progress_title))
        // A null channel from a Java builder leaves the channel unmade.
        (notificationBuilder.createNotificationChannel(channel) as NotificationChannelCompat.Builder?)?.let {
            notificationManager.createNotificationChannel(it.build())
        }
    }

    override fun notify(id: Int, notification: Notification) {
        notificationManager.notify(id, notification)
    }

    override fun cancel(id: Int) {
        notificationManager.cancel(id)
    }
}
