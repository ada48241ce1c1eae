/*
 * Caches one media source and mirrors the cacher's progress, status and DRM license events into a
 * persisted task record and into dispatched events. The constructor picks a progressive cacher or
 * the core bridge based on the first source. It registers itself as that cacher's listener and
 * removes the files at once if the expiration date has passed. Callbacks from the cacher
 * (onStateChange, onProgress, onError and the license callbacks) update the shared progress
 * object, store a CachingTaskEntry and then dispatch. Public start and pause go through
 * CacheService with the task id. Removal has two steps: remove marks the task, and finishRemoval
 * runs once the cacher is idle or fails.
 */
package com.valsafen.android.internal.cache

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskLicense
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.cache.model.collection.CachingTaskCollection
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.sbggen.cache.CoreSourceCacherBridge
import com.valsafen.android.internal.cacheservice.CachingProgress
import com.valsafen.android.internal.cacheservice.CachingTaskLicenseImpl
import com.valsafen.android.internal.cacheservice.ProgressiveSourceCacher
import com.valsafen.android.internal.runtime.ContentPlayerRuntime
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.util2.SourceTypes
import com.valsafen.android.internal.util2.TheoLogger
import com.valsafen.android.internal.cacheevent.CachingProgressEvent
import com.valsafen.android.internal.cacheevent.CachingStatusEvent
import com.valsafen.android.internal.cacheevent.CachingTaskErrorEvent
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import java.util.Date
import java.util.UUID

/**
 * This class is responsible for caching a source media asset.
 */
internal class CachingTaskImpl(
    override val id: String,
    override val source: SourceDescription,
    override val parameters: CachingParameters,
    val progress: CachingProgress,
    applicationContext: Context,
    network: NetworkClient,
    httpClientBridge: HttpClientBridge
) : EventDispatcher<Any>(), CachingTask, SourceCacher.EventsListener {

    /**
     * Called from finishRemoval at most once per task, after the cacher's data and the DRM data
     * have been cleared.
     */
    interface RemoveTaskListener {
        fun onRemoveTask(cachingTask: CachingTaskImpl)
    }

    /**
     * Last error reported through onError; start clears it.
     */
    override var error: CachingTaskError? = null
        private set

    /**
     * Both notification ids stay null until initializeNotificationIds sets them together.
     */
    override var progressNotificationId: Int? = null
        private set
    override var statusNotificationId: Int? = null
        private set

    /**
     * removing is set when removal is requested and removed once finishRemoval has run; removed
     * also stops status changes from being persisted.
     */
    private var removed = false
    private var removing = false
    private val sourceCacher: SourceCacher
    private val license: CachingTaskLicense
    private var onRemoveListener: RemoveTaskListener? = null
    private val cachingTaskCollection = AppContextHelper.getSingleTon().persistentStorage.cachingTasks
    /**
     * Key ids gathered across license events between the start and the finish of one license
     * creation; the whole list is stored each time.
     */
    private val keyIds: MutableList<UUID> = ArrayList()
    /**
     * True while a license creation is in progress; renew is ignored meanwhile.
     */
    private var offlineSessionCreationStarted = false
    private var mediaControllerFactory = MediaControllerFactory()

    init {
        // Only the first entry of source.sources decides which cacher is used.
        if (SourceTypes.isProgressiveSource(
                source.sources[0]
            )
        ) {
            sourceCacher = ProgressiveSourceCacher(network)
        } else {
            ContentPlayerRuntime.getSharedInstance(applicationContext).initRuntime()
            sourceCacher = CoreSourceCacherBridge()
        }
        // The cacher is initialised and given this task as listener before the expiry check, so
        // removeIfExpired acts on a ready cacher.
        sourceCacher.init(id, source, parameters, httpClientBridge, mediaControllerFactory)
        sourceCacher.setEventsListener(this)
        license = CachingTaskLicenseImpl(this)
        removeIfExpired()
    }

     override fun onStateChange(status: CachingTaskStatus) {
         // Checked before the duplicate-status test, so an IDLE report while removal is pending
         // completes it even if the status was already IDLE; this is how a remove issued during
         // LOADING finishes after the pause.
         if (removing && status == CachingTaskStatus.IDLE) {
             finishRemoval()
             return
         }
         // Repeated statuses are dropped, so nothing is stored or dispatched twice for the same
         // status.
         if (progress.status == status) {
             return
         }

        progress.status = status
        // Persisted before dispatch, so listeners see a stored status. A removed task's record is
        // gone, and its last state (EVICTED) must not write it back.
        if (!removed) cachingTaskCollection.add(
            CachingTaskEntry(
                id,
                id,
                source,
                parameters,
                progress
            )
        )

        dispatchEventSync(CachingStatusEvent(Date(), status))
        if (status == CachingTaskStatus.EVICTED) {
            // if the task has been evicted, its event listeners should be removed.
            removeAllEventListeners()
        }
    }

    override fun onError(error: CachingTaskError) {
        // if we are marked for removal we will ignore all errors and just remove the files.
        if (removing) {
            finishRemoval()
            return
        }

        // The error is stored before the ERROR status is dispatched, so status listeners can
        // already read it; the error event is dispatched after the status event.
        this.error = error
        onStateChange(CachingTaskStatus.ERROR)
        dispatchEvent(CachingTaskErrorEvent(Date(), error))
    }

    override fun onStartOfflineLicenseCreation() {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "Caching task license creation started.")
        }
        // Starts a fresh collection of key ids and blocks renew until creation finishes or fails.
        offlineSessionCreationStarted = true
        keyIds.clear()
    }

    override fun onFinishOfflineLicenseCreation() {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "Caching task license creation finished.")
        }
        offlineSessionCreationStarted = false
        keyIds.clear()
    }

    override fun onOfflineLicenseEvent(
        keys: List<UUID>,
        licenseError: CachingTaskError?,
        forcePause: Boolean
    ) {
        if (licenseError == null) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "Caching task license creation: OK")
            }
            // Keys accumulate: events with [a] and then [b] store [a] and then [a, b] for this
            // task id.
            keyIds.addAll(keys)

            val drmStorage = DrmOfflineSessionStorage.instance
            // Nothing is saved when no DRM storage exists or no key has been gathered yet.
            if (drmStorage != null && !keyIds.isEmpty()) {
                drmStorage.saveTaskDrmData(id, keyIds)
            }
        } else {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v(
                    "THEO_Cache",
                    "Caching task license creation Error: " + licenseError.description
                )
            }
            keyIds.clear()
            offlineSessionCreationStarted = false
            // pause the caching task:
            sourceCacher.pause()
            // With forcePause the files stay on disk after the pause; otherwise they are deleted
            // before the error is reported.
            if (!forcePause) {
                sourceCacher.removeFiles()
            }
            // dispatch an error caching task event:
            onError(licenseError)
        }
    }

    /**
     * Read-only views over the shared progress object, which onProgress and onStateChange keep
     * current.
     */
    override val status: CachingTaskStatus get() = progress.status
    override val duration: Double get() = progress.duration
    override val bytes: Long get() = progress.bytes
    override val bytesCached: Long get() = progress.bytesCached
    override val secondsCached: Double get() = progress.secondsCached
    override val percentageCached: Double get() = progress.percentageCached
    override val cached: TimeRanges get() = progress.cached

    fun setOnRemoveListener(onRemoveListener: RemoveTaskListener?) {
        this.onRemoveListener = onRemoveListener
    }

    /**
     * The removed flag makes this run at most once. It deletes everything the cacher holds, clears
     * the DRM data and then notifies the remove listener.
     */
    fun finishRemoval() {
        if (removed) {
            return
        }

        removed = true

        sourceCacher.removeAll()
        clearDrmData()

        if (onRemoveListener != null) {
            onRemoveListener!!.onRemoveTask(this)
        }
    }

    /**
     * When no DRM storage instance exists, nothing is reset here, including keyIds and the
     * in-progress flag.
     */
    fun clearDrmData() {
        val drmStorage = DrmOfflineSessionStorage.instance
        if (drmStorage != null) {
            offlineSessionCreationStarted = false
            keyIds.clear()
            drmStorage.removeTaskDrmData(id)
        }
    }

    fun removeIfExpired() {
        // Compares the expiration date with the current time at the moment of the call, so a date
        // one second in the past already counts as expired and the cached files are deleted.
        if (parameters.expirationDate.before(Date())) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.i("THEO_Cache", "Caching task is expired, removing the files.")
            }
            sourceCacher.removeFiles()
        }
    }

    override fun onProgress() {
        // Copies each figure from the cacher, converting byte counts to Long and core time ranges
        // to the API type. It then persists the entry and dispatches a progress event.
        progress.duration = sourceCacher.duration
        progress.bytes = sourceCacher.bytes.toLong()
        progress.bytesCached = sourceCacher.bytesCached.toLong()
        progress.cached = TimeRangesImpl.fromCoreTimeRanges(sourceCacher.cached)
        progress.secondsCached = sourceCacher.secondsCached
        progress.percentageCached = sourceCacher.percentageCached
        cachingTaskCollection.add(
            CachingTaskEntry(
                id,
                id,
                source,
                parameters,
                progress
            )
        )
        dispatchEvent(CachingProgressEvent(Date(), progress))
    }

    override fun start() {
        error = null

        // On API 34 (UPSIDE_DOWN_CAKE) and above, a denied FOREGROUND_SERVICE_DATA_SYNC permission
        // is reported through onError, and CacheService is not asked to start.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (AppContextHelper.getSingleTon().context.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC) == PackageManager.PERMISSION_DENIED) {
                onError(
                    CachingTaskError(
                        ErrorCode.CACHE_SOURCE_ERROR,
                        "Missing `${Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC}`" +
                                " permission in the application AndroidManifest.xml"
                    )
                )
                return
            }
        }

        // The service receives only the task id; startInternal is what drives the cacher directly.
        CacheService.startCaching(AppContextHelper.getSingleTon().context, id)
    }

    /**
     * Starts the cacher directly, without the service or the permission check.
     */
    fun startInternal() {
        sourceCacher.start()
    }

    override fun pause() {
        CacheService.pauseCaching(AppContextHelper.getSingleTon().context, id)
    }

    /**
     * Pauses the cacher directly, unlike pause, which goes through CacheService.
     */
    fun pauseInternal() {
        sourceCacher.pause()
    }

    override fun remove() {
        // Repeated calls while a removal is pending are ignored.
        if (removing) {
            return
        }
        removing = true

        // A loading task is paused first, and the removal then completes in onStateChange on IDLE
        // or in onError. In any other status everything is removed at once.
        if (progress.status == CachingTaskStatus.LOADING) {
            pause()
        } else {
            finishRemoval()
        }
    }

    override fun license(): CachingTaskLicense {
        return license
    }

    fun renew(configuration: DRMConfiguration?) {
        // Ignored while a license creation has started and has not yet finished or failed.
        if (offlineSessionCreationStarted) {
            return
        }

        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.i("THEO_Cache", "Renewing caching task license.")
        }
        sourceCacher.renew(configuration)
    }

    fun notificationIdsInitialized(): Boolean {
        // True only once both ids are set; initializeNotificationIds always sets them together.
        return statusNotificationId != null && progressNotificationId != null
    }

    fun initializeNotificationIds(statusId: Int, progressId: Int) {
        statusNotificationId = statusId
        progressNotificationId = progressId
    }
}
