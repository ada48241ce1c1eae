/*
 * Exercises the progressive engine, which plays through Android's MediaPlayer, against a local
 * HTTP server that serves one in-memory file and honours Range requests. Robolectric's shadow
 * MediaPlayer stands in for decoding, and the player's events arrive through the main looper. Each
 * test therefore polls with waitFor, which both waits for the download threads and advances that
 * looper. One test drives the data source directly to see which byte ranges it requests, one
 * points the player at a path the server has no handler for, and the last checks ready-state
 * events and a seek made before preparation.
 */
package com.valsafen.android.internal.contentplayer

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.sun.net.httpserver.HttpServer
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.surface.RenderingTargetManager
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ProgressivePlayerTest {
    private lateinit var server: HttpServer
    /**
     * 64 KiB whose bytes depend on their offset, so a read from the wrong position gives different
     * bytes in the comparisons.
     */
    private val mp3 = ByteArray(64 * 1024) { (it % 251).toByte() }
    private lateinit var player: ProgressivePlayer
    private val events = mutableListOf<String>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which source() reads back from server.address.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/a.mp3") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            if (range != null) {
                // For "bytes=40000-" the start is 40000, and the reply is a 206 with Content-Range
                // bytes 40000-65535/65536 carrying the remaining 25,536 bytes; only an open-ended
                // range of this form is parsed.
                val start = range.removePrefix("bytes=").substringBefore('-').toInt()
                exchange.responseHeaders.add("Content-Range", "bytes $start-${mp3.size - 1}/${mp3.size}")
                exchange.sendResponseHeaders(206, (mp3.size - start).toLong())
                exchange.responseBody.use { it.write(mp3, start, mp3.size - start) }
            } else {
                exchange.sendResponseHeaders(200, mp3.size.toLong())
                exchange.responseBody.use { it.write(mp3) }
            }
        }
        server.start()
        // The progressive engine gets the application context through this helper, so it is set
        // before the player is built.
        AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
        // Every prepared media reports a 10,000 ms duration, which the player shows as 10.0
        // seconds.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }

        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        player = ProgressivePlayer(activity, NetworkClient(), LifecycleManager(), RenderingTargetManager(activity, container))
        player.addAllEventListener { event: PlayerEvent -> events.add(event.type.toString()) }
    }

    @After
    fun tearDown() {
        server.stop(0)
        // The media info provider is static, so it is reset after each test rather than carried
        // into the next.
        ShadowMediaPlayer.resetStaticState()
    }

    /**
     * Polls for up to five seconds. Each round sleeps 20 ms of real time for the server and
     * download threads, then runs 50 ms of the main looper's clock so posted callbacks fire. The
     * final assertion fails the test on timeout.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        assertTrue(condition())
    }

    /**
     * The MediaPlayer is private; reflection gives the test its shadow, used to read volumes and
     * fire info events.
     */
    private fun mediaPlayer(): MediaPlayer =
        ProgressivePlayer::class.java.getDeclaredField("mediaPlayer").let { it.isAccessible = true; it.get(player) as MediaPlayer }

    private fun source(path: String) = SourceDescription.Builder(
        TypedSource.Builder("http://127.0.0.1:${server.address.port}$path").type(SourceType.MP3).build()
    ).build()

    @Test
    fun anMp3OverHttpPlaysOnMediaPlayer() {
        player.setSource(source("/a.mp3"), ValsaFenConfig.Builder().build(), null)
        waitFor { "durationchange" in events }
        assertEquals(10.0, player.duration, 0.001)
        assertTrue("sourcechange" in events)

        // Muting sets the MediaPlayer volume to 0, and a volume change while muted keeps it there;
        // unmuting applies the latest volume, 0.8, not the 0.5 set earlier.
        player.volume = 0.5
        player.isMuted = true
        val shadow = shadowOf(mediaPlayer())
        assertEquals(0f, shadow.leftVolume)
        player.volume = 0.8
        assertEquals(0f, shadow.leftVolume)
        player.isMuted = false
        assertEquals(0.8f, shadow.leftVolume, 0.001f)
        player.playbackRate = 1.5
        assertEquals(1.5, player.playbackRate, 0.0)

        player.play()
        waitFor { "playing" in events && "timeupdate" in events }
        assertTrue("play" in events)
        assertFalse(player.isPaused)

        player.pause()
        waitFor { "pause" in events }
        assertTrue(player.isPaused)

        // The seek completes asynchronously, with seeking fired before seeked, and the position is
        // checked to within 0.3 s.
        player.currentTime = 4.0
        waitFor { "seeked" in events }
        assertTrue("seeking" in events)
        assertEquals(4.0, player.currentTime, 0.3)

        // The shadow fires a buffering-start info event, which the player reports as waiting.
        shadow.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
        waitFor { "waiting" in events }

        player.play()
        // 9.9 s is 0.1 s before the 10 s end, so playing on from there reaches ended within
        // waitFor's limit.
        player.currentTime = 9.9
        waitFor { "ended" in events }
        assertTrue(player.isEnded)
    }

    @Test
    fun theDataSourceDownloadsTheRangesThatAreRead() {
        val ranges = mutableListOf<String?>()
        // Records each request's Range header, or null when there is none; a start of 0 is
        // answered with the whole file and a 200.
        server.createContext("/b.mp3") { exchange ->
            ranges.add(exchange.requestHeaders.getFirst("Range"))
            val start = exchange.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toInt() ?: 0
            if (start > 0) exchange.responseHeaders.add("Content-Range", "bytes $start-${mp3.size - 1}/${mp3.size}")
            exchange.sendResponseHeaders(if (start > 0) 206 else 200, (mp3.size - start).toLong())
            exchange.responseBody.use { it.write(mp3, start, mp3.size - start) }
        }
        // The listener's callbacks are ignored; only the bytes returned and the requests made
        // matter here.
        val listener = object : com.valsafen.android.internal.player.progressive.ProgressiveMediaDataSource.OnReadyListener {
            override fun onHasFutureData() {}
            override fun onHasEnoughData() {}
            override fun onBufferingStart() {}
            override fun onBufferingEnd() {}
            override fun onError(exception: Exception) {}
        }
        val source = com.valsafen.android.internal.player.progressive.ProgressiveMediaDataSource(
            RuntimeEnvironment.getApplication(), NetworkClient(),
            android.net.Uri.parse("http://127.0.0.1:${server.address.port}/b.mp3"), null, listener
        )
        val buffer = ByteArray(100)
        // A read fetches from its position; a read before what was fetched downloads from the start,
        // and both reads give the file's bytes.
        assertEquals(100, source.readAt(40_000, buffer, 0, 100))
        assertEquals(mp3.copyOfRange(40_000, 40_100).toList(), buffer.toList())
        assertEquals(100, source.readAt(0, buffer, 0, 100))
        assertEquals(mp3.copyOfRange(0, 100).toList(), buffer.toList())
        // The first read asked from offset 40000; the read at 0 lay before that, so the whole file
        // was requested again without a Range header.
        assertEquals(listOf("bytes=40000-", null), ranges)
        // Idling the main looper after close runs whatever was posted to it before the test ends.
        source.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFailedDownloadIsANetworkError() {
        val errors = mutableListOf<ErrorEvent>()
        player.addEventListener(com.valsafen.android.api.event.player.PlayerEventTypes.ERROR) { errors.add(it) }
        // The server has no handler for this path and answers with a 404, which the player reports
        // as a network error.
        player.setSource(source("/missing.mp3"), ValsaFenConfig.Builder().build(), null)
        waitFor { errors.isNotEmpty() }
        assertEquals(ErrorCode.NETWORK_ERROR, errors[0].errorObject.code)
        assertEquals("Network Error", player.error)
    }

    @Test
    fun loadeddataFiresWithCurrentDataAndATimeSetBeforePrepareIsWherePlaybackStarts() {
        // Calls updateReadyState directly, without a source: each step fires its own event before
        // readystatechange, so going to HAVE_METADATA and then HAVE_CURRENT_DATA gives the four
        // names below.
        player.updateReadyState(ReadyState.HAVE_METADATA)
        player.updateReadyState(ReadyState.HAVE_CURRENT_DATA)
        assertEquals(listOf("loadedmetadata", "readystatechange", "loadeddata", "readystatechange"), events)
        // Resets the player so the second half starts from a fresh load.
        player.reset(null)

        player.setSource(source("/a.mp3"), ValsaFenConfig.Builder().build(), null)
        // The time is set right after setSource, before the media is prepared, and playback must
        // still start at 4 s once it is.
        player.currentTime = 4.0
        waitFor { "seeked" in events }
        assertEquals(4.0, player.currentTime, 0.3)
    }
}
