/*
 * Builds and posts the notifications for caching tasks: an ongoing progress notification that
 * shows the percent cached and keeps a fixed start time, and a status notification once a task
 * leaves LOADING. Each builder goes through the injected CacheNotificationsBuilder. That builder
 * may change it, or return null so that nothing is built or posted. SharedPreferences holds two
 * things: the first-shown time of each progress notification, keyed by its id, and a counter that
 * hands out notification ids. A task's ids must be assigned before notify or cancel is called for
 * it, because those calls dereference them with !!.
 */
package com.valsafen.android.internal.cachenotifications

import android.app.Notification
import android.content.Context
import android.content.SharedPreferences

import androidx.core.app.NotificationCompat

import com.valsafen.android.api.cache.CacheNotificationsBuilder
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.internal.cache.notifications.CacheNotifier
import com.valsafen.android.internal.cache.notifications.TheoNotificationManager

import app.res.DrawableIds
import app.res.StringIds

import kotlin.math.roundToInt

/**
 * Class responsible for handling notifications in hte care of [com.valsafen.android.internal.cacheservice.CachingServiceController]
 */
class CacheNotifierImpl(
    private val context: Context,
    private val notificationBuilder: CacheNotificationsBuilder,
    private val sharedPref: SharedPreferences = context.getSharedPreferences(
        context.resources.getString(StringIds.cache_pref_key),
        Context.MODE_PRIVATE,
    ),
    private val notificationManager: TheoNotificationManager = TheoNotificationManagerImpl(context, notificationBuilder),
) : CacheNotifier {

    companion object {
        /**
         * The notification id is appended to this prefix, so id 555 gives the key
         * "progressNotificationTimestamp555".
         */
        private const val PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX = "progressNotificationTimestamp"
        private const val NEXT_NOTIFICATION_ID_KEY = "nextNotificationId"

        /**
         * First id handed out when no counter has been stored yet.
         */
        private const val NOTIFICATION_ID_INITIALIZER = 555
    }

    /**
     * Maps a finished, failed, paused or evicted task to a localized title; LOADING and any other
     * status get the default title, though onTaskStatusChange returns before reaching here for
     * LOADING.
     */
    fun getStatusTitle(task: CachingTask): String {
        return when (task.status) {
            CachingTaskStatus.ERROR -> {
                context.getString(StringIds.theo_download_failed_status_title)
            }

            CachingTaskStatus.DONE -> {
                context.getString(StringIds.theo_download_finished_status_title)
            }

            CachingTaskStatus.IDLE -> {
                context.getString(StringIds.theo_download_paused_status_title)
            }

            CachingTaskStatus.EVICTED -> {
                context.getString(StringIds.theo_download_stopped_status_title)
            }

            else -> {
                // should not be reached
                context.getString(StringIds.theo_download_default_status_title)
            }
        }
    }

    /**
     * Cancels the progress notification and drops its stored time, so a later progress
     * notification with the same id starts with a fresh timestamp; throws if
     * progressNotificationId was never set.
     */
    override fun clearProgressNotification(task: CachingTask) {
        notificationManager.cancel(task.progressNotificationId!!)
        val sharedPrefEdit = sharedPref.edit()
        sharedPrefEdit.remove(PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId)
        sharedPrefEdit.apply()
    }

    override fun clearStatusNotification(task: CachingTask) {
        notificationManager.cancel(task.statusNotificationId!!)
        val sharedPrefEdit = sharedPref.edit()
        sharedPrefEdit.remove(PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.statusNotificationId)
        sharedPrefEdit.apply()
    }

    override fun createProgressNotification(task: CachingTask): Notification? {
        // The cached fraction is scaled to a whole percent, e.g. 0.456 becomes 46, matching the
        // max of 100 passed to setProgress.
        val progress = (100 * task.percentageCached).roundToInt()

        // -1 is the marker for no stored time.
        var timestamp = sharedPref.getLong(
            PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId,
            -1,
        )
        // The first update records the current time; later updates reuse it, so the notification's
        // time stays fixed instead of moving on every progress tick.
        if (timestamp < 0) {
            timestamp = System.currentTimeMillis()
            val sharedPrefEdit = sharedPref.edit()
            sharedPrefEdit.putLong(
                PROGRESS_NOTIFICATION_TIMESTAMP_PREFIX + task.progressNotificationId,
                timestamp,
            )
            sharedPrefEdit.apply()
        }

        // Ongoing, and alerting only once, so repeated progress updates replace the notification
        // silently.
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "valsafen_mediadownloader")
                .setSmallIcon(DrawableIds.ic_stat_cloud_download)
                .setContentTitle(context.getString(StringIds.theo_download_progress_title))
                .setContentText(context.getString(StringIds.theo_download_status_percentage, progress))
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setWhen(timestamp)
        // A null result means this task gets no progress notification, and the callers then post
        // nothing.
        val updatedBuilder: NotificationCompat.Builder =
            notificationBuilder.createProgressNotificationBuilder(task, builder)
                ?: return null
        return updatedBuilder.build()
    }

    /**
     * Synchronized so that the read, increment and write are not interleaved on this instance;
     * apply updates the in-memory preferences at once, so the first call returns 555 and stores
     * 556, and the next returns 556.
     */
    @Synchronized
    override fun generateNotificationId(): Int {
        val result: Int = sharedPref.getInt(NEXT_NOTIFICATION_ID_KEY, NOTIFICATION_ID_INITIALIZER)

        // put new value
        val sharedPrefEdit = sharedPref.edit()
        val nextId = result + 1
        sharedPrefEdit.putInt(NEXT_NOTIFICATION_ID_KEY, nextId)
        sharedPrefEdit.apply()

        return result
    }

    /**
     * Reusing the same id on every call updates one notification in place.
     */
    override fun onProgress(task: CachingTask) {
        val notification = createProgressNotification(task)
        if (notification != null) {
            notificationManager.notify(task.progressNotificationId!!, notification)
        }
    }

    /**
     * LOADING is skipped because progress notifications cover that state.
     */
    override fun onTaskStatusChange(task: CachingTask) {
        if (task.status == CachingTaskStatus.LOADING) {
            return
        }

        // The error icon is used for ERROR only; every other status gets the done icon, and
        // ongoing is false so the user can dismiss it.
        val builder = NotificationCompat.Builder(context, "valsafen_mediadownloader")
            .setSmallIcon(
                when (task.status) {
                    CachingTaskStatus.ERROR -> DrawableIds.ic_stat_error
                    else -> DrawableIds.ic_stat_cloud_done
                },
            )
            .setContentTitle(getStatusTitle(task))
            .setOngoing(false)
        // A null builder suppresses the status notification.
        val updatedBuilder: NotificationCompat.Builder =
            notificationBuilder.createStatusNotificationBuilder(task, builder) ?: return
        val notification: Notification = updatedBuilder.build()
        notificationManager.notify(task.statusNotificationId!!, notification)
    }
}
