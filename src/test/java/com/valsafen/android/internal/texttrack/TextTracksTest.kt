/*
 * Tests text tracks end to end and in parts. A side-loaded WebVTT file is fetched from a local
 * HTTP server and parsed into cues, and the updater enters and exits those cues as playback time
 * moves. Other tests cover custom date-range attributes, downloads that finish after their player
 * is gone, and id lookups in a cue list. The server-backed tests run real sockets on background
 * threads while the Robolectric main looper is advanced by hand, so waitFor and explicit idling
 * bridge the two clocks. Each server is stopped and the media player shadow is reset in finally
 * blocks.
 */
package com.valsafen.android.internal.texttrack

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.sun.net.httpserver.HttpServer
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.contentplayer.SwitchingPlayer
import com.valsafen.android.internal.cue.DateRangeCueImpl
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.playerevent.PlayEventImpl
import com.valsafen.android.internal.playerintegration.IntegrationContentPlayer
import com.valsafen.android.internal.playerevent.TimeUpdateEventImpl
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.texttrack.cueupdater.TextTrackCueUpdater
import com.valsafen.android.internal.texttrack2.CueList
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.Date
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class TextTracksTest {
    /**
     * Expected parse: the NOTE block yields no cue, and the first cue has id intro, runs 1 to 3 s
     * and loses its bold tags. The second cue has no id line, reads back with id 2, runs 2.5 to 60
     * s and has its &amp; decoded to &.
     */
    private val vtt = """WEBVTT

NOTE a comment block

intro
00:00:01.000 --> 00:00:03.000
<b>Hello</b> there

00:00:02.500 --> 00:01:00.000 align:start
Second &amp; last
"""

    /**
     * Polls for up to 5 s of wall time; each round sleeps 20 ms so network threads can progress,
     * then advances the shadow main looper by 50 ms so posted callbacks run. The final assert
     * fails the test if the condition never held.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        }
        assertTrue(condition())
    }

    @Test
    fun aSideLoadedWebVttFileBecomesATrackWhoseCuesFollowTheTime() {
        // Port 0 asks for a free port, read back below from server.address; .vtt paths get the
        // subtitle text and every other path gets 4096 zero bytes as the media body.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = if (exchange.requestURI.path.endsWith(".vtt")) vtt.toByteArray() else ByteArray(4096)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
            // Every prepared MediaPlayer reports a 120 000 ms duration and no preparation delay.
            ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(120_000, 0) }
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val container = FrameLayout(activity)
            activity.setContentView(container)
            // The chain as PlayerImpl joins it: the integrations player over the switching player.
            val registry = ContentPlayerRegistry().apply { register(ProgressivePlayer.ProgressivePlayerFactory) }
            val config = ValsaFenConfig.Builder().build()
            val switching = SwitchingPlayer(activity, RenderingTargetManager(activity, container), config, LifecycleManager(), NetworkClient(), registry)
            val player = IntegrationContentPlayer(switching, LifecycleManager(), AdsImpl(), registry)
            val base = "http://127.0.0.1:${server.address.port}"
            val source = SourceDescription.Builder(TypedSource.Builder("$base/a.mp3").type(SourceType.MP3).build())
                .textTracks(TextTrackDescription("$base/subs.vtt", "English", "en", TextTrackKind.SUBTITLES, true))
                .build()
            player.setSource(source, config, null)

            // The track and its two cues arrive through the asynchronous download, so the checks
            // below must wait for them.
            waitFor { player.textTracks.length() == 1 && player.textTracks.getItem(0).cues.length() == 2 }
            val engine = switching.player as ProgressivePlayer
            val track = player.textTracks.getItem(0) as TextTrackImpl
            assertEquals("English", track.label)
            assertEquals(TextTrackMode.SHOWING, track.mode)
            val first = track.cues.getItem(0)
            assertEquals("intro", first.id)
            assertEquals(1.0, first.getStartTime(), 0.0)
            assertEquals("Hello there", first.content!!.getString("content"))
            assertEquals("Second & last", track.cues.getItem(1).content!!.getString("content"))

            val trackEvents = mutableListOf<String>()
            track.addEventListener(TextTrackEventTypes.ENTERCUE) { trackEvents.add("enter ${it.cue.id}") }
            track.addEventListener(TextTrackEventTypes.EXITCUE) { trackEvents.add("exit ${it.cue.id}") }
            val cueEvents = mutableListOf<String>()
            first.addEventListener(TextTrackCueEventTypes.ENTER) { cueEvents.add("enter") }
            first.addEventListener(TextTrackCueEventTypes.EXIT) { cueEvents.add("exit") }

            // The engine dispatches these times directly. At 0.5 no cue has started, 1.5 enters
            // intro, and 2.7 passes 2.5 and enters the second cue. At 3.5 intro's 3.0 end has
            // passed, so intro exits and only cue 2 stays active.
            for (time in listOf(0.5, 1.5, 2.7, 3.5)) {
                engine.dispatchEvent(TimeUpdateEventImpl(Date(), time, null))
            }
            assertEquals(listOf("enter intro", "enter 2", "exit intro"), trackEvents)
            assertEquals(listOf("enter", "exit"), cueEvents)
            assertEquals(listOf("2"), track.activeCues.map { it.id })

            // A seek back into the first cue's time enters it again.
            player.currentTime = 1.5
            // The time update at 1.5 makes intro active again and leaves cue 2, which starts at
            // 2.5, out of the active list.
            engine.dispatchEvent(TimeUpdateEventImpl(Date(), 1.5, null))
            assertEquals(listOf("enter", "exit", "enter"), cueEvents)
            assertEquals(listOf("intro"), track.activeCues.map { it.id })

            // Disabled, the track no longer follows the time.
            track.mode = TextTrackMode.DISABLED
            // At 100 s intro would have ended, so the unchanged active list shows the disabled
            // track ignored this update.
            engine.dispatchEvent(TimeUpdateEventImpl(Date(), 100.0, null))
            assertEquals(listOf("intro"), track.activeCues.map { it.id })
        } finally {
            server.stop(0)
            // Resetting the static shadow state keeps the media info provider set above from
            // reaching other tests.
            ShadowMediaPlayer.resetStaticState()
        }
    }

    @Test
    fun timeMarchesOnEntersAndExitsCuesWithCueChange() {
        val player = DummyContentPlayer()
        // Unconfined dispatch and an empty nextFrame let each time update run to completion inside
        // dispatchEvent, so the log can be checked right after.
        val updater = object : TextTrackCueUpdater(player, Dispatchers.Unconfined) {
            override suspend fun nextFrame() {}
        }
        // The adapter always reports SHOWING and ignores mode changes, keeping the track live for
        // the updater.
        val track = TextTrackImpl(id = "t", adapter = object : TextTrackImpl.Adapter {
            override fun getMode() = TextTrackMode.SHOWING
            override fun setMode(mode: TextTrackMode) {}
        })
        val a = TextTrackCueImpl("a", startTime = 1.0, endTime = 2.0, content = org.json.JSONObject())
        val b = TextTrackCueImpl("b", startTime = 1.5, endTime = 5.0, content = org.json.JSONObject())
        // Starts and ends between the two sampled times 1.6 and 3.0, so no update ever lands
        // inside its span.
        val missed = TextTrackCueImpl("m", startTime = 2.2, endTime = 2.4, content = org.json.JSONObject())
        listOf(a, b, missed).forEach { track.addCue(it) }
        updater.addTrack(track)

        val log = mutableListOf<String>()
        track.addEventListener(TextTrackEventTypes.ENTERCUE) { log.add("enter ${it.cue.id}") }
        track.addEventListener(TextTrackEventTypes.EXITCUE) { log.add("exit ${it.cue.id}") }
        track.addEventListener(TextTrackEventTypes.CUECHANGE) { log.add("cuechange") }

        player.play()
        player.setCurrentTimeInternal(1.6)
        player.dispatchEvent(TimeUpdateEventImpl(Date(), 1.6, null))
        // At 1.6 both a (1 to 2) and b (1.5 to 5) cover the time; their enters come in start order
        // and a single cuechange follows both.
        assertEquals(listOf("enter a", "enter b", "cuechange"), log)
        assertTrue(a.isActive())

        log.clear()
        player.setCurrentTimeInternal(3.0)
        player.dispatchEvent(TimeUpdateEventImpl(Date(), 3.0, null))
        // a ends, the missed cue enters and exits in between, b stays.
        assertEquals(listOf("exit a", "enter m", "exit m", "cuechange"), log)
        // b, spanning 1.5 to 5, is the only cue covering 3.0.
        assertEquals(listOf("b"), track.activeCues.map { it.id })
        updater.destroy()
    }

    @Test
    fun dateRangeCustomAttributesReadAsTheAskedType() {
        // The stored values keep their own types: 3 is an Int, while 1.5 and AB are strings.
        val attributes: DateRangeCue.CustomAttributes =
            DateRangeCueImpl.CustomAttributesImpl(mapOf("X-COUNT" to 3, "X-RATE" to "1.5", "X-NAME" to "promo", "X-ID" to "AB"))
        // getDouble widens the Int and parses the numeric string. A missing key gives null, while
        // a string that is not a number fails with a ClassCastException naming the key.
        assertEquals(3.0, attributes.getDouble("X-COUNT")!!, 0.0)
        assertEquals(1.5, attributes.getDouble("X-RATE")!!, 0.0)
        assertEquals("promo", attributes.getString("X-NAME"))
        // A string value is read back as its bytes.
        assertEquals(listOf<Byte>(0x41, 0x42), attributes.getBytes("X-ID")!!.toList())
        assertNull(attributes.getDouble("X-MISSING"))
        val failure = assertThrows(ClassCastException::class.java) { attributes.getDouble("X-NAME") }
        assertEquals("Failed to get custom attribute for key X-NAME as double", failure.message)
    }

    @Test
    fun aSideLoadedTrackStillDownloadingWhenItsPlayerIsDestroyedOrResetIsNeverAdded() {
        // adapterAsked and playerAsked count down when their .vtt request arrives. release holds
        // every .vtt response until the test allows it, and answered counts the two responses
        // actually sent.
        val adapterAsked = CountDownLatch(1)
        val playerAsked = CountDownLatch(1)
        val release = CountDownLatch(1)
        val answered = CountDownLatch(2)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // A pool lets both .vtt handlers block at the same time; with the server's default single
        // dispatch thread the second request would wait behind the first blocked handler.
        server.executor = java.util.concurrent.Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path
            val isVtt = path.endsWith(".vtt")
            if (isVtt) (if (path == "/destroyed.vtt") adapterAsked else playerAsked).countDown()
            if (isVtt) release.await(5, TimeUnit.SECONDS)
            val body = if (isVtt) vtt.toByteArray() else ByteArray(4096)
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            if (isVtt) answered.countDown()
        }
        server.start()
        try {
            AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
            val base = "http://127.0.0.1:${server.address.port}"
            val subs = TextTrackDescription("$base/subs.vtt", "English", "en", TextTrackKind.SUBTITLES, true)
            val dummy = DummyContentPlayer()
            val adapter = SideloadedTextTrackAdapter(dummy, TextTrackDescription("$base/destroyed.vtt", "English", "en", TextTrackKind.SUBTITLES, true), dummy.textTracks)
            // Waiting here ensures the adapter's download is already in flight when it is
            // destroyed.
            assertTrue(adapterAsked.await(5, TimeUnit.SECONDS))
            adapter.destroy()
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val container = FrameLayout(activity)
            activity.setContentView(container)
            val player = ProgressivePlayer(activity, NetworkClient(), LifecycleManager(), RenderingTargetManager(activity, container))
            player.setSource(SourceDescription.Builder(TypedSource.Builder("$base/a.mp3").type(SourceType.MP3).build())
                .textTracks(subs).build(), ValsaFenConfig.Builder().build(), null)
            // reset(null) runs while the player's own subtitle download is held at release.
            waitFor { playerAsked.count == 0L }
            player.reset(null)

            release.countDown()
            assertTrue(answered.await(5, TimeUnit.SECONDS))
            // The late responses need main-looper turns to be handled; ten idles 50 ms apart give
            // them time before the empty track lists are checked.
            repeat(10) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals(0, dummy.textTracks.length())
            assertEquals(0, player.textTracks.length())
        } finally {
            server.stop(0)
            ShadowMediaPlayer.resetStaticState()
        }
    }

    @Test
    fun lookupsByIdFollowCuesChangedInPlace() {
        val cues = CueList()
        val a = TextTrackCueImpl("a", startTime = 1.0, endTime = 2.0, content = org.json.JSONObject())
        val b = TextTrackCueImpl("b", startTime = 3.0, endTime = 4.0, content = org.json.JSONObject())
        cues.add(a)
        assertEquals(a, cues.getCueById("a"))
        // The lambda swaps a for b inside one mutation; lookups afterward must miss a and find b.
        cues.mutate { it.remove(a); it.add(b); true }
        assertNull(cues.getCueById("a"))
        assertEquals(b, cues.getCueById("b"))
    }
}
