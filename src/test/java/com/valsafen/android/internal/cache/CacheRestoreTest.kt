/*
 * Checks that a caching task paused partway survives a simulated process restart. A second task is
 * added and then removed, so only one record should come back. The first task is cached past 10%
 * and paused. The SDK's process-wide objects are then cleared and the service is started the way a
 * sticky restart starts it. The restored cache must list just that task, with the same source and
 * byte count, and the task must finish with a ranged request once the runner delivers its intents.
 */
package com.valsafen.android.internal.cache

import android.Manifest
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTask
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.cache.tasklist.CachingTaskListEventTypes
import com.valsafen.android.internal.cache.CacheTesting.source
import com.valsafen.android.internal.cache.CacheTesting.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CacheRestoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        CacheTesting.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
    }

    /**
     * After newProcess this returns a fresh shared instance, and it idles the main looper until
     * the status is INITIALISED, so no task is created or looked up before the cache has loaded.
     */
    private fun cache(): Cache = ValsaFenGlobal.getSharedInstance(app).cache.also { cache ->
        waitFor { cache.status == CacheStatus.INITIALISED }
    }

    @Test
    fun aPartlyCachedTaskIsRestoredAndResumedWhenTheServiceRestarts() {
        // 300 000 bytes in 8192-byte chunks with 15 ms between them is 37 chunks and over half a
        // second of sending, so the download is still running when the test pauses it past 10%.
        MediaServer(ByteArray(300_000) { (it * 3).toByte() }, chunk = 8192, delayMs = 15).use { server ->
            val cache = cache()
            val added = mutableListOf<CachingTask>()
            val removed = mutableListOf<CachingTask>()
            // The listeners record every task the list adds or removes, so the test can wait on
            // these events instead of on timing.
            cache.tasks.addEventListener(CachingTaskListEventTypes.ADD_TASK) { added += it.task }
            cache.tasks.addEventListener(CachingTaskListEventTypes.REMOVE_TASK) { removed += it.task }
            val task = cache.createTask(source(server.url), null)
            // The query makes this a different URL, but MediaServer only checks the path, so both
            // tasks fetch the same body.
            val other = cache.createTask(source(server.url + "?other"), null)
            waitFor { added.size == 2 }
            other.remove()
            waitFor { removed == listOf(other) }

            val runner = ServiceRunner(app)
            // start() only queues an intent for CacheService; runner.run() delivers it, because
            // Robolectric starts no service by itself.
            task.start()
            runner.run()
            waitFor { task.percentageCached > 0.1 }
            // Pausing also goes through an intent, so run() is needed again before the status can
            // reach IDLE.
            task.pause()
            runner.run()
            waitFor { task.status == CachingTaskStatus.IDLE }
            // The restored task must report exactly this count, read once the task is idle.
            val cachedBefore = task.bytesCached
            Thread.sleep(300)

            // The process ends; Android restarts the sticky service with no intent.
            CacheTesting.newProcess()
            val service = Robolectric.buildService(CacheService::class.java).create().get()
            // A null intent gives the service no command to act on, so any restored task must come
            // from the cache's own stored records.
            service.onStartCommand(null, 0, 1)
            val restoredCache = cache()
            // getTaskById returns null for an unknown id, so the !! fails the test if the task was
            // not restored.
            val restored = restoredCache.tasks.getTaskById(task.id)!!
            assertEquals(listOf(task.id), restoredCache.tasks.map { it.id })
            assertEquals(server.url, restored.source.sources[0].src)
            assertEquals(cachedBefore, restored.bytesCached)

            // The same runner delivers whatever start intents are now queued; it reuses its old
            // controller unless that service stopped itself, and otherwise builds a new one.
            runner.run()
            waitFor { restored.status == CachingTaskStatus.DONE }
            assertTrue(server.ranges.last()!!.startsWith("bytes="))
            assertEquals(300_000L, restored.bytesCached)
        }
    }
}
