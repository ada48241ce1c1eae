package com.valsafen.android.internal.cacheservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log

import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.cache.CacheEventTypes
import com.valsafen.android.api.event.cache.CacheStateChangeEvent
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.event.cache.task.CachingTaskProgressEvent
import com.valsafen.android.api.event.cache.task.CachingTaskStateChangeEvent
import com.valsafen.android.internal.cache.CachingTaskImpl
import com.valsafen.android.internal.cache.notifications.CacheNotifier
import com.valsafen.android.internal.cachenotifications.CacheNotifierImpl
import com.valsafen.android.internal.util2.TheoLogger

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs caching tasks inside a foreground service. The service stays in the foreground while at
 * least one task started here is tracked, and stops itself once the last one leaves LOADING.
 */
internal class CachingServiceController(
    val service: Service,
    context: Context,
    private val cache: Cache = ValsaFenGlobal.getSharedInstance(context).cache,
    private val notifier: CacheNotifier = CacheNotifierImpl(context, cache.notificationBuilder),
) {

    /**
     * Copy-on-write, so startTask and the status listeners, which may run on other threads, can
     * add and remove tasks without extra locking.
     */
    private val activeTasks: MutableList<CachingTask> = CopyOnWriteArrayList()

    fun startTask(task: CachingTaskImpl) {
        // set up updates for notifications
        val progressUpdates = EventListener<CachingTaskProgressEvent> {
            notifier.onProgress(task)
        }
        val statusUpdates = object : EventListener<CachingTaskStateChangeEvent> {
            override fun handleEvent(e: CachingTaskStateChangeEvent) {
                notifier.onTaskStatusChange(task)
                // Any status other than LOADING (done, error, paused, evicted) ends tracking for
                // this run. Both listeners unhook themselves, so a later start registers a fresh
                // pair.
                if (task.status != CachingTaskStatus.LOADING) {
                    task.removeEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS, progressUpdates)
                    task.removeEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, this)
                    activeTasks.remove(task)
                    // clear the progress notification since task is done, error, etc.
                    notifier.clearProgressNotification(task)
                    // stopForeground(true) also removes the foreground notification. stopSelf only
                    // follows when no other task still needs the service.
                    if (activeTasks.isEmpty()) {
                        service.stopForeground(true)
                        // shut down the service because there are no more tasks to execute
                        service.stopSelf()
                    }
                } else {
                    // Back in LOADING, so drop any status notification left from an earlier pause
                    // or failure.
                    notifier.clearStatusNotification(task)
                }
            }
        }
        // Only the first task promotes the service to the foreground. If it has no progress id, or
        // the builder returns null, startForeground is skipped.
        if (activeTasks.isEmpty()) {
            // first active task, start foreground service
            task.progressNotificationId?.let { notificationId ->
                val notification = notifier.createProgressNotification(task)
                if (notification != null) {
                    // From Android 14 a foreground service must pass its type; data sync fits
                    // download work.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        service.startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
                    } else {
                        service.startForeground(notificationId, notification)
                    }
                }
            }
        } else {
            notifier.onProgress(task)
        }
        // The task is listed and both listeners are attached before startInternal, so a state
        // change raised during start is not missed.
        activeTasks += task
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_PROGRESS, progressUpdates)
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE, statusUpdates)
        // actually start the task
        task.startInternal()
    }

    fun pauseTask(task: CachingTaskImpl) {
        task.pauseInternal()
    }

    /**
     * Returns START_STICKY. After the process is killed, the system restarts the service with a
     * null intent, which resumes partially cached tasks.
     */
    fun onStartCommand(intent: Intent?): Int {
        if (intent == null) {
            // service was recreated by the system with intent = null
            startWhenCacheReady()
        } else {
            // inspect the intent for the taskId of the task that this service was started for
            val taskId = intent.getStringExtra("taskId")
            if (taskId.isNullOrEmpty()) {
                // taskId is anyhow required at the moment
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.e("THEO_Cache", "onStartCommand called for service without task Id")
                }
            }
            val task = cache.tasks.getTaskById(taskId) as CachingTaskImpl?
            if (task == null) {
                // we don't need to turn the service on if taskId isn't recognized
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.e(
                        "THEO_Cache",
                        "onStartCommand called for service with taskId = $taskId but task was not found"
                    )
                }
            } else {
                // The cacheCommand extra picks the action; see handleCacheCommand.
                handleCacheCommand(task, intent.getStringExtra("cacheCommand"))
            }
        }

        // restart the service if its process is killed
        return Service.START_STICKY
    }

    /**
     * When the service starts up due to a null intent, start idle or failed tasks
     * that have at least some percent cached already.
     */
    fun startWhenCacheReady() {
        // get started after cache is initialised
        if (cache.status != CacheStatus.INITIALISED) {
            // Removes itself on the first change to INITIALISED, so tasks are resumed only once.
            cache.addEventListener(
                CacheEventTypes.CACHE_STATE_CHANGE,
                object : EventListener<CacheStateChangeEvent> {
                    override fun handleEvent(event: CacheStateChangeEvent) {
                        if (cache.status == CacheStatus.INITIALISED) {
                            resumeIdleTasks()
                            cache.removeEventListener(
                                CacheEventTypes.CACHE_STATE_CHANGE,
                                this,
                            )
                        }
                    }
                },
            )
        } else {
            resumeIdleTasks()
        }
    }

    /**
     * Applies certain actions to the selected task based on cacheCommand
     */
    fun handleCacheCommand(task: CachingTaskImpl, cacheCommand: String?) {
        // Ids are assigned once per task, before any notification is posted, because the notifier
        // dereferences them with !!.
        if (!task.notificationIdsInitialized()) {
            task.initializeNotificationIds(
                notifier.generateNotificationId(),
                notifier.generateNotificationId(),
            )
        }
        // A null or unknown command does nothing beyond the id setup above.
        if (cacheCommand == "start") {
            // Start is ignored for tasks already loading, done or evicted, so a repeated start
            // intent adds no duplicate listeners.
            if (isStartable(task.status)) {
                // start the task
                startTask(task)
            }
        } else if (cacheCommand == "pause") {
            // pause tasks
            task.pauseInternal()
        }
    }

    fun isStartable(status: CachingTaskStatus): Boolean {
        return status == CachingTaskStatus.IDLE || status == CachingTaskStatus.ERROR
    }

    /**
     * Tasks at 0.0 stay idle; a task at 0.25 that is IDLE or ERROR is started again.
     */
    fun resumeIdleTasks() {
        // start tasks that were paused or failed and are already partially cached
        cache.tasks
            .filter { isStartable(it.status) && it.percentageCached > 0.0 }
            .forEach { task ->
                task.start()
            }
    }
}
