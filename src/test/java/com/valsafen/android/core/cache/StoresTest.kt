/*
 * Exercises the persistent offline stores under the app's files directory. Entries are added as
 * JSON text, then found by their fields, read by key and removed, through both callback and
 * suspending calls. Writes complete in the background, so each test first waits for the entry
 * files to appear under a directory named after the entry's reference and its store. It then uses
 * await to idle the main looper until a lookup's callback answers. The last test writes a broken
 * record straight to disk to show that a lookup reading it fails.
 */
package com.valsafen.android.core.cache

import android.os.Looper
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.cache.model.LicenseEntry
import com.valsafen.android.core.cache.model.ManifestEntry
import com.valsafen.android.core.cache.model.SegmentEntry
import com.valsafen.android.core.cache.model.SegmentMetadataEntry
import com.valsafen.android.core.player.Callback
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The core engine's offline stores, as its bridge calls them: entries added as JSON, found by
 * their fields, read by key and removed.
 */
@RunWith(RobolectricTestRunner::class)
class StoresTest {
    /**
     * Entries are laid out as root, then reference, then store directory, then file; awaitFiles
     * and the last test read this layout directly.
     */
    private val root = File(RuntimeEnvironment.getApplication().filesDir, "stores").path
    private val storage = PersistentStorage(root)

    /** Calls [call] and idles the main looper until its callback answers. */
    private fun <T> await(call: (Callback<T>) -> Unit): Result<T> {
        // Set by whichever callback method answers. onError becomes a failure whose message joins
        // the error code and the message.
        var result: Result<T>? = null
        call(object : Callback<T> {
            override fun onSuccess(value: T) {
                result = Result.success(value)
            }

            override fun onError(errorCode: ErrorCode, message: String?) {
                result = Result.failure(IllegalStateException("$errorCode $message"))
            }
        })
        // Idles every 5 ms for up to 10 seconds. If no answer comes, result!! throws a
        // NullPointerException instead of returning.
        val end = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result!!
    }

    /** Writes are launched; waits until [count] files are in [dir] of [reference]. */
    private fun awaitFiles(reference: String, dir: String, count: Int) {
        val end = System.currentTimeMillis() + 10000
        var sizes: List<Long>? = null
        while (System.currentTimeMillis() < end) {
            // A file is there before its entry is written whole: wait until the sizes settle.
            val now = File("$root/$reference/$dir").listFiles()?.map { it.length() } ?: emptyList()
            // Success needs the expected count, no empty file, and the same sizes on two polls 20
            // ms apart. For a count of 0 that means two empty listings in a row, and a missing
            // directory counts as empty. A timeout returns silently, leaving the later assertions
            // to fail.
            if (now.size == count && now.none { it == 0L } && now == sizes) return
            sizes = now
            Thread.sleep(20)
        }
    }

    @Test
    fun segmentsAndTheirMetadataAreAddedFilteredReadAndRemoved() {
        // The two segments have different references, so they land in separate task-a and task-b
        // directories, which is what awaitFiles counts.
        storage.segments.add("""{"key":"s1","references":["task-a"],"manifestURL":"http://m/a.mpd","segmentURLsegmentByteRange":"http://m/1.m4s"}""")
        storage.segments.add("""{"key":"s2","references":["task-b"],"manifestURL":"http://m/b.mpd","segmentURLsegmentByteRange":"http://m/2.m4s"}""")
        storage.segmentsMetadata.add("""{"key":"s1","references":["task-a"],"manifestURL":"http://m/a.mpd","qualityId":"720p","segmentURLsegmentByteRange":"http://m/1.m4s","byteSize":1234,"startsAndEnds":[0.0,4.0]}""")
        awaitFiles("task-a", "segments", 1)
        awaitFiles("task-b", "segments", 1)
        awaitFiles("task-a", "segments_metadata", 1)

        val byManifest = await<List<SegmentEntry>> { storage.segments.filterByManifestURL("http://m/b.mpd", it) }.getOrThrow()
        assertEquals(listOf("s2"), byManifest.map { it.key })
        assertEquals("task-a", await<SegmentEntry> { storage.segments.getEntryWithKey("s1", it) }.getOrThrow().references[0])
        val byQuality = await<List<SegmentMetadataEntry>> { storage.segmentsMetadata.filterByQualityId("720p", it) }.getOrThrow()
        assertEquals(1234, byQuality.single().byteSize)
        // The metadata entry stored [0.0, 4.0], and that same pair finds it.
        assertEquals(1, await<List<SegmentMetadataEntry>> { storage.segmentsMetadata.filterByStartsAndEnds(doubleArrayOf(0.0, 4.0), it) }.getOrThrow().size)

        storage.segments.removeEntryWithKey("s1")
        awaitFiles("task-a", "segments", 0)
        // contains and getAll here are suspending overloads, run with runBlocking instead of a
        // callback.
        assertFalse(runBlocking { storage.segments.contains("s1") })
        assertEquals(listOf("s2"), runBlocking { storage.segments.getAll() }.map { it.key })
    }

    @Test
    fun licencesAndManifestsAreFoundByTheirFields() {
        storage.licenses.add("""{"key":"l1","references":["task-a","p1"],"offlineLicenseKeySetId":"a2V5c2V0"}""")
        storage.manifests.add("""{"key":"http://m/a.mpd","references":["task-a"],"responseURL":"http://cdn/a.mpd","locationURL":"http://m/a.mpd"}""")
        // The licence has two references, but only its task-a directory is awaited.
        awaitFiles("task-a", "licenses", 1)
        awaitFiles("task-a", "manifests", 1)

        assertEquals("l1", await<List<LicenseEntry>> { storage.licenses.filterByOfflineLicenseKeySetId("a2V5c2V0", it) }.getOrThrow().single().key)
        // The licence's references are task-a then p1; the same two in the other order find
        // nothing.
        assertTrue(await<List<LicenseEntry>> { storage.licenses.filterByReferences(arrayOf("p1", "task-a"), it) }.getOrThrow().isEmpty())
        assertEquals(1, await<List<ManifestEntry>> { storage.manifests.filterByReferences(arrayOf("task-a"), it) }.getOrThrow().size)
        assertEquals("http://m/a.mpd", await<List<ManifestEntry>> { storage.manifests.filterByResponseURL("http://cdn/a.mpd", it) }.getOrThrow().single().locationURL)
        // A missing key gives a success with a null entry, not an error.
        assertNull(await<ManifestEntry> { storage.manifests.getEntryWithKey("http://m/missing.mpd", it) }.getOrThrow())

        storage.manifests.clear()
        awaitFiles("task-a", "manifests", 0)
        assertTrue(runBlocking { storage.manifests.getAll() }.isEmpty())
    }

    @Test
    fun aMalformedRecordFailsOnlyTheLookupThatReadsIt() {
        // The file is written straight to disk as an unterminated JSON object, without going
        // through add.
        val bad = File("$root/task-x/cachingtasks/bad").apply { parentFile!!.mkdirs(); writeText("{") }
        // The lookup reports the bad record through onError instead of skipping it.
        assertTrue(await<List<CachingTaskEntry>> { storage.cachingTasks.filterById("task-x", it) }.isFailure)

        bad.delete()
        // Once the file is deleted, the store reads as empty and the lookup succeeds again.
        assertTrue(await<List<CachingTaskEntry>> { storage.cachingTasks.getAll(it) }.getOrThrow().isEmpty())
    }
}
