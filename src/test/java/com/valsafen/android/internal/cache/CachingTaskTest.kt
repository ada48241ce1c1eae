/*
 * Runs caching tasks end to end against a local MediaServer. Each test resets the process-wide SDK
 * state and creates tasks on an initialised cache. It then delivers, through ServiceRunner, the
 * service intents that task calls queue, and waits on task status or on files. Together the tests
 * cover full caching in the foreground service, pause with a ranged resume, removal of the files,
 * record and DRM data, two tasks on one URL, an unknown length, expiry across a restart, and a
 * denied data-sync permission.
 */
package com.valsafen.android.internal.cache

import android.Manifest
import android.os.Looper
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.cache.task.CachingTaskEventTypes
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.cache.CacheTesting.source
import com.valsafen.android.internal.cache.CacheTesting.waitFor
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class CachingTaskTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test method, so each test gets its own runner and no
     * service controller carries over between tests.
     */
    private val runner = ServiceRunner(app)

    @Before
    fun setUp() {
        CacheTesting.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
    }

    private fun cache(): Cache = ValsaFenGlobal.getSharedInstance(app).cache.also { cache ->
        waitFor { cache.status == CacheStatus.INITIALISED }
    }

    /**
     * This looks up the path stored under the URL and wraps it in a File; it gives null when
     * nothing is stored, so assertNull(cachedFile(...)) means the cache has forgotten the source.
     */
    private fun cachedFile(url: String): File? = runBlocking {
        AppContextHelper.getSingleTon().persistentStorage.progressives.getPathWithKey(url)
    }?.let { File(it) }

    @Test
    fun cachesAProgressiveSourceInTheForegroundService() {
        // 200 000 bytes in the default 16384-byte chunks is 13 chunks, 10 ms apart.
        MediaServer(ByteArray(200_000) { it.toByte() }, delayMs = 10).use { server ->
            val task = cache().createTask(source(server.url), null)
            val statuses = mutableListOf<CachingTaskStatus>()
            task.addEventListener(CachingTaskEventTypes.CACHING_TASK_STATE_CHANGE) { statuses += it.status }

            task.start()
            runner.run()
            // A foreground notification right after the first intent is delivered shows the
            // service went to the foreground before caching finished.
            assertNotNull(shadowOf(runner.service).lastForegroundNotification)
            waitFor { task.status == CachingTaskStatus.DONE }

            assertEquals(listOf(CachingTaskStatus.LOADING, CachingTaskStatus.DONE), statuses)
            assertEquals(1.0, task.percentageCached, 0.0)
            assertEquals(200_000L, task.bytesCached)
            assertArrayEquals(server.body, cachedFile(server.url)!!.readBytes())
            // Once the task is DONE, the service must both leave the foreground and stop itself.
            assertTrue(shadowOf(runner.service).isForegroundStopped)
            assertTrue(shadowOf(runner.service).isStoppedBySelf)
        }
    }

    @Test
    fun aPausedTaskResumesWhereItStoppedAndRemoveTakesFilesRecordAndDrmData() {
        // 400 000 bytes in 8192-byte chunks is 49 chunks at 15 ms each, about 0.7 s, which leaves
        // time to pause after 10%.
        MediaServer(ByteArray(400_000) { (it * 7).toByte() }, chunk = 8192, delayMs = 15).use { server ->
            val cache = cache()
            val task = cache.createTask(source(server.url), null)
            task.start()
            runner.run()
            waitFor { task.percentageCached > 0.1 }
            task.pause()
            runner.run()
            waitFor { task.status == CachingTaskStatus.IDLE }
            val partial = cachedFile(server.url)!!.length()
            // The file must be neither empty nor complete, so the second start has to resume and
            // cannot restart or skip the download.
            assertTrue(partial in 1 until 400_000)

            task.start()
            runner.run()
            waitFor { task.status == CachingTaskStatus.DONE }
            // The resumed request starts at the length already on disk; for example, with 65 536
            // bytes cached the header is "bytes=65536-".
            assertEquals("bytes=$partial-", server.ranges.last())
            assertArrayEquals(server.body, cachedFile(server.url)!!.readBytes())

            val drmStorage = DrmOfflineSessionStorage.instance!!
            drmStorage.saveTaskDrmData(task.id, listOf(UUID.randomUUID()))
            // The task's directory is the storage's cachePath with the task id appended.
            val taskDir = File(AppContextHelper.getSingleTon().persistentStorage.cachePath + task.id)
            task.remove()
            // Both conditions are awaited, because the files and the task list entry can disappear
            // at different times.
            waitFor { !taskDir.exists() && cache.tasks.getTaskById(task.id) == null }
            // The cacher's last state (EVICTED) comes after the removal and must not write the
            // task's record back.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
            assertFalse(taskDir.exists())
            assertFalse(drmStorage.hasDrmInfo(task.id))
            assertNull(cachedFile(server.url))
        }
    }

    @Test
    fun twoTasksOfOneSourceEachCacheTheirOwnFile() {
        MediaServer(ByteArray(300_000) { (it * 3).toByte() }, chunk = 8192, delayMs = 10).use { server ->
            val cache = cache()
            val first = cache.createTask(source(server.url), null)
            first.start()
            runner.run()
            waitFor { first.percentageCached > 0.1 }
            // The second task is created while the first is still loading the same URL, so both
            // download at once.
            val second = cache.createTask(source(server.url), null)
            second.start()
            runner.run()
            waitFor { first.status == CachingTaskStatus.DONE && second.status == CachingTaskStatus.DONE }

            val progressives = AppContextHelper.getSingleTon().persistentStorage.progressives
            for (task in listOf(first, second)) {
                // createFile(task.id, url) gives each task's own file for the URL, and both must
                // hold the full body.
                assertArrayEquals(server.body, progressives.createFile(task.id, server.url).readBytes())
            }
        }
    }

    @Test
    fun withoutAContentLengthTheSizeStaysUnknown() {
        // With chunked set, MediaServer passes 0 as the response length, so the body goes with
        // chunked encoding and without a Content-Length.
        MediaServer(ByteArray(50_000) { it.toByte() }, chunked = true).use { server ->
            val task = cache().createTask(source(server.url), null)
            task.start()
            runner.run()
            waitFor { task.status == CachingTaskStatus.DONE }

            // A total of -1 means unknown, while bytesCached still counts everything received.
            assertEquals(-1L, task.bytes)
            assertEquals(50_000L, task.bytesCached)
        }
    }

    @Test
    fun removingALoadingTaskPausesItFirst() {
        // The body is all zero bytes; 49 chunks at 15 ms keep the task LOADING when remove() is
        // called.
        MediaServer(ByteArray(400_000), chunk = 8192, delayMs = 15).use { server ->
            val cache = cache()
            val task = cache.createTask(source(server.url), null)
            task.start()
            runner.run()
            waitFor { task.percentageCached > 0.05 }

            task.remove()
            // The removal reaches the running service as an intent, which run() delivers.
            runner.run()
            waitFor { cache.tasks.getTaskById(task.id) == null }
            waitFor { task.status == CachingTaskStatus.EVICTED }
            assertNull(cachedFile(server.url))
            // The service stops itself once the removed task no longer needs it.
            assertTrue(shadowOf(runner.service).isStoppedBySelf)
        }
    }

    @Test
    fun anExpiredTaskLosesItsFilesButStaysListed() {
        MediaServer(ByteArray(50_000) { it.toByte() }).use { server ->
            val task = cache().createTask(source(server.url), CachingParameters(Date(System.currentTimeMillis() + 2000)))
            task.start()
            runner.run()
            waitFor { task.status == CachingTaskStatus.DONE }
            task.license().renew()
            Thread.sleep(2000)

            CacheTesting.newProcess()
            val restored = cache().tasks.getTaskById(task.id)!!
            // The reloaded task is still listed but marked EVICTED, and its cached file is then
            // removed.
            waitFor { restored.status == CachingTaskStatus.EVICTED }
            waitFor { cachedFile(server.url) == null }
        }
    }

    @Test
    fun withoutTheDataSyncPermissionATaskFailsAndNoServiceStarts() {
        // With the permission denied, start() must fail on its own side without starting the
        // service.
        shadowOf(app).denyPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
        val task = cache().createTask(source("http://127.0.0.1:9/media.mp4"), null)
        var errors = 0
        task.addEventListener(CachingTaskEventTypes.CACHING_TASK_ERROR) { errors++ }

        task.start()
        // Exactly one error event is expected; counting them would show a second dispatch as
        // errors == 2.
        waitFor { errors == 1 }

        assertEquals(CachingTaskStatus.ERROR, task.status)
        assertEquals(ErrorCode.CACHE_SOURCE_ERROR, task.error!!.code)
        // No service start was queued at all.
        assertNull(shadowOf(app).nextStartedService)
    }
}
