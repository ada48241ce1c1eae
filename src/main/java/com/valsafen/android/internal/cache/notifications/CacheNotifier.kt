/*
 * Contract for caching-task notifications; progress notifications are created, updated and cleared
 * apart from status notifications.
 */
package com.valsafen.android.internal.cache.notifications

import android.app.Notification
import com.valsafen.android.api.cache.CachingTask

/**
 * Shows a caching task's progress and status as notifications.
 */
interface CacheNotifier {
    fun generateNotificationId(): Int

    /**
     * May return null when no notification is produced.
     */
    fun createProgressNotification(task: CachingTask): Notification?

    fun onProgress(task: CachingTask)

    fun onTaskStatusChange(task: CachingTask)

    fun clearProgressNotification(task: CachingTask)

    fun clearStatusNotification(task: CachingTask)
}
