package com.valsafen.android.api.cache

import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat

/**
 * Every method returns its given builder by default, so an implementation overrides only the hooks
 * it needs and keeps the rest default.
 */
interface CacheNotificationsBuilder {
    /**
     * Override to provide custom [NotificationChannelCompat.Builder].
     * ValsaFen has its own default implementation.
     *
     * @param[channel] The default [NotificationChannelCompat.Builder] that would be used as ValsaFen's default. This can either be modified or completely overwritten
     * @return a [NotificationChannelCompat.Builder]
     */
    fun createNotificationChannel(
        channel: NotificationChannelCompat.Builder,
    ): NotificationChannelCompat.Builder {
        // Returning the argument unchanged keeps the default channel.
        return channel
    }

    /**
     * Override to provide custom [NotificationCompat.Builder]
     * ValsaFen has its own default implementation.
     *
     * @param[builder] The default [NotificationCompat.Builder] that would be used as ValsaFen's default. This can either be modified or completely overwritten
     * @return a [NotificationCompat.Builder]
     */
    fun createProgressNotificationBuilder(
        task: CachingTask,
        builder: NotificationCompat.Builder
    ): NotificationCompat.Builder {
        // Returning the builder as given keeps the default; the task lets an override vary the
        // notification per caching task.
        return builder
    }

    /**
     * Override to provide custom [NotificationCompat.Builder]
     * ValsaFen has its own default implementation.
     *
     * @param[builder] The default [NotificationCompat.Builder] that would be used as ValsaFen's default. This can either be modified or completely overwritten
     * @return a [NotificationCompat.Builder]
     */
    fun createStatusNotificationBuilder(
        task: CachingTask,
        builder: NotificationCompat.Builder
    ): NotificationCompat.Builder {
        // Same default as the progress builder: the given builder is returned unchanged.
        return builder
    }
}
