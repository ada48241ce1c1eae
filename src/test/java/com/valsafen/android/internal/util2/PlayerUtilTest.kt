/*
 * Tests player utilities under Robolectric. These cover config loading from manifest metadata and
 * view attributes, source-type guessing from URLs, sorted range sets, main-thread posting and
 * event dispatch, a failing flow read as an input stream, and cache file helpers. Manifest
 * metadata is injected by reinstalling the package through the shadow package manager. Work posted
 * to the main thread from a worker only runs when the test idles the main looper.
 */
package com.valsafen.android.internal.util2

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import app.host.R
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.playerevent.PauseEventImpl
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.flow
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PlayerUtilTest {
    @get:Rule
    val folder = TemporaryFolder()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Replaces the whole metadata bundle with these pairs and reinstalls the package so later
     * GET_META_DATA reads see them; entries from an earlier call do not carry over.
     */
    private fun putMetaData(vararg pairs: Pair<String, String>) {
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        info.metaData = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        shadowOf(app.packageManager).installPackage(
            app.packageManager.getPackageInfo(app.packageName, 0).apply { applicationInfo = info }
        )
    }

    @Test
    fun configLoaderFillsLicenseFromManifestAndReadsViewAttributes() {
        putMetaData("VALSAFEN_LICENSE" to "manifest-license", "VALSAFEN_LICENSE_URL" to "http://127.0.0.1/license")

        val explicit = ValsaFenConfig.Builder().licenseUrl("http://127.0.0.1/own").build()
        // An explicit config is completed in place: the license it lacks comes from the manifest,
        // while its own license URL is kept over the manifest one.
        val completed = ValsaFenConfigLoader.getConfig(app, explicit, null)
        assertSame(explicit, completed)
        assertEquals("manifest-license", completed.license)
        assertEquals("http://127.0.0.1/own", completed.licenseUrl)

        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.liveOffset, "12")
            .addAttribute(R.attr.hlsDateRange, "true")
            .addAttribute(R.attr.pip, "false")
            .build()
        // With no config, one is built from the attributes plus the manifest license; liveOffset
        // 12 and hlsDateRange true come from the attributes, and multi-session is false with no
        // attribute for it.
        val fromView = ValsaFenConfigLoader.getConfig(app, null, attrs)
        assertEquals("manifest-license", fromView.license)
        assertFalse(fromView.isMultiSession)
        assertEquals(12, fromView.liveOffset)
        assertTrue(fromView.isHlsDateRange)
        // pip="false" attaches no picture-in-picture configuration.
        assertNull(fromView.pipConfiguration)

        // An empty attribute set leaves liveOffset and the picture-in-picture configuration null.
        val plain = ValsaFenConfigLoader.getConfig(app, null, Robolectric.buildAttributeSet().build())
        assertNull(plain.liveOffset)
        assertNull(plain.pipConfiguration)
    }

    @Test
    fun sourceTypeIsGuessedFromTheUrlInOrder() {
        // Matching ignores case, and a .m3u8 ending wins over the .mp4 earlier in the name. A URL
        // with no known extension falls back to DASH.
        assertEquals(SourceType.DASH, SourceTypes.guessSourceTypeFromUrl("https://media.test/a.MPD"))
        assertEquals(SourceType.HLS, SourceTypes.guessSourceTypeFromUrl("https://media.test/a.mp4.m3u8"))
        assertEquals(SourceType.MP3, SourceTypes.guessSourceTypeFromUrl("https://media.test/song.mp3"))
        assertEquals(SourceType.DASH, SourceTypes.guessSourceTypeFromUrl("https://media.test/stream"))
        assertTrue(SourceTypes.isProgressiveSource(TypedSource.Builder("a").type(SourceType.WAV).build()))
        assertFalse(SourceTypes.isProgressiveSource(TypedSource.Builder("a").type(SourceType.HLS).build()))
        assertFalse(SourceTypes.isProgressiveSource(null))
    }

    @Test
    fun longRangesKeepDownloadedBytesSortedAndMerged() {
        // Inserted out of order, the ranges come back sorted, and 0..9 with 10..14 merge because
        // they touch, giving 0..14 and 20..29.
        val ranges = LongRanges.empty().insert(20L..29L).insert(0L..9L).insert(10L..14L)
        assertEquals(listOf(0L..14L, 20L..29L), ranges.toList())
        // 2..12 lies inside 0..14; 12..22 crosses the gap 15..19, so it is not contained.
        assertTrue(ranges.containsRange(2L..12L))
        assertFalse(ranges.containsRange(12L..22L))
        assertEquals(20L..29L, ranges.find(25L))
        // 16 is in the gap, so nextRange returns the first range after it.
        assertEquals(20L..29L, ranges.nextRange(16L))
        assertEquals(listOf(Long.MIN_VALUE..-1L, 15L..19L, 30L..Long.MAX_VALUE), ranges.invert().toList())
        // 20..21 and 22..24 touch, so the intersection reports 20..24 as one range.
        assertEquals(listOf(5L..9L, 20L..24L), ranges.intersect(LongRanges.empty().insert(5L..9L).insert(22L..24L).insert(20L..21L)).toList())
        assertEquals(listOf(100L..114L, 120L..129L), ranges.shift(100L).toList())
        // With 10.0, the second range's inclusive end 29 becomes 2.9.
        val times = ranges.toTimeRanges(10.0)
        assertEquals(2.9, times.getEnd(1), 0.0)
        assertThrows(IllegalArgumentException::class.java) { RangeUtil.checkSorted(listOf(20L..29L, 0L..9L)) }
    }

    @Test
    fun mainThreadDispatchRunsOnTheMainLooper() {
        val main = ThreadUtil.createMainThreadUtil()
        val ran = mutableListOf<String>()
        main.runOrPost { ran.add("main") }
        assertEquals(listOf("main"), ran)

        val dispatcher = EventDispatcher<PlayerEvent>()
        val seen = mutableListOf<String>()
        val onPlaying = EventListener<PlayingEvent> { seen.add("playing on main " + ThreadUtil.isMainThread) }
        dispatcher.addEventListener(PlayerEventTypes.PLAYING, onPlaying)
        dispatcher.addAllEventListener { seen.add("all " + it.type.name) }
        // From the worker, runOrPost and dispatchEvent post to the main looper, while
        // dispatchEventSync delivers on the worker itself. Only the pause therefore reaches the
        // all-listener before idling.
        val worker = Thread({
            main.runOrPost { ran.add("posted") }
            dispatcher.dispatchEvent(PlayingEventImpl(Date(), 1.0))
            dispatcher.dispatchEventSync(PauseEventImpl(Date(), 2.0))
            assertThrows(IllegalStateException::class.java) { ThreadUtil.assertMainThread() }
        }, "worker")
        worker.start()
        worker.join()
        assertEquals(listOf("main"), ran)
        assertEquals(listOf("all pause"), seen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("main", "posted"), ran)
        // After idling, the posted block runs, and the playing event reaches its type listener on
        // the main thread before the all-listener.
        assertEquals(listOf("all pause", "playing on main true", "all playing"), seen)

        dispatcher.removeEventListener(PlayerEventTypes.PLAYING, onPlaying)
        // Dispatched from the main thread, the event is delivered without idling, and only the
        // all-listener remains for playing.
        dispatcher.dispatchEvent(PlayingEventImpl(Date(), 3.0))
        assertEquals(listOf("all pause", "playing on main true", "all playing", "all playing"), seen)
    }

    @Test
    fun aFlowThatFailsReadsAsAnErrorThroughItsInputStream() {
        // The flow emits two bytes and then fails; reading the stream rethrows the IOException
        // instead of returning the partial bytes.
        val stream = flow { emit(byteArrayOf(1, 2)); throw IOException("lost") }.toInputStream()
        assertThrows(IOException::class.java) { stream.readBytes() }
    }

    @Test
    fun cacheFilesAreWrittenListedAndDeleted() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Hasher.md5(""))
        val root = folder.newFolder("cache")
        val task = File(root, "task").apply { mkdirs() }
        val file = File(task, Md5Hasher.md5("https://media.test/a.mp3"))
        // The final argument appends when true and overwrites when false: 1,2 then 3 gives 1,2,3,
        // and writing 9 without append leaves only 9.
        FileUtil.write(file, byteArrayOf(1, 2), false)
        FileUtil.write(file, byteArrayOf(3), true)
        assertArrayEquals(byteArrayOf(1, 2, 3), file.readBytes())
        FileUtil.write(file, byteArrayOf(9), false)
        assertArrayEquals(byteArrayOf(9), file.readBytes())
        // getDirectories finds the task folder under root, and getFiles finds the one hashed file
        // inside it.
        assertEquals(listOf("task"), FileUtil.getDirectories(root.path)!!.map { it.name })
        assertEquals(listOf(file.name), FileUtil.getFiles(task.path)!!.map { it.name })
        // Deletion removes the root together with everything inside it.
        FileUtil.deleteDirectory(root)
        assertFalse(root.exists())
    }
}
