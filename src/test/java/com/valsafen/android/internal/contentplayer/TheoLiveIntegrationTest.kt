/*
 * Runs a THEOlive channel through the player's content-player stack under Robolectric, with a
 * local LiveChannelServer answering discovery, manifest, segment, analytics and bye requests. Each
 * test calls start() first, which builds the SwitchingPlayer, the IntegrationContentPlayer and a
 * TheoLiveIntegration, then logs channel events and player errors as strings in events. publish()
 * and setLive() decide what the server offers, and load() sets a TheoLiveSource. The main looper
 * is paused, so waitFor() and idleFor() must run queued main-thread work and move its clock before
 * a result can show in events or in the server's logs. stop() resets the integration, if one was
 * built, and shuts the server down after each test.
 */
package com.valsafen.android.internal.contentplayer

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.api.theolive.TheoLiveSource
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.hesp.HespApiImpl
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.playerintegration.IntegrationContentPlayer
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import java.io.IOException
import java.lang.reflect.Proxy
import java.net.URL
import java.util.Base64
import kotlin.time.Duration
import kotlin.time.toJavaDuration
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import liveserver.LiveChannelServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TheoLiveIntegrationTest {
    /**
     * JUnit makes a new instance for each test method, so this server, and the channels and live
     * flags set on it, belong to one test only.
     */
    private val server = LiveChannelServer()
    /**
     * Robolectric's shadow of the paused main looper: idle() runs the tasks queued on the main
     * thread, and idleFor() also moves the looper clock forward, which the timed steps in the
     * tests rely on.
     */
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * Ordered log of channel event names, in the lower case the assertions use, and of player
     * errors written as "error <code> <message>"; tests clear it between cases.
     */
    private val events = mutableListOf<String>()
    private lateinit var config: ValsaFenConfig
    private lateinit var network: NetworkClient
    private lateinit var switching: SwitchingPlayer
    private lateinit var player: IntegrationContentPlayer
    private lateinit var live: TheoLiveIntegration

    @After
    fun stop() {
        // live is lateinit and only set by start(), so this check keeps teardown from throwing
        // when a test failed before that point.
        if (::live.isInitialized) live.reset()
        server.stop()
    }

    /** The player's inner parts as PlayerImpl joins them, the live-channel services at the stand-in. */
    private fun start(analyticsDisabled: Boolean = false) {
        AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
        // The set-up activity holds the FrameLayout, which is then handed to the
        // RenderingTargetManager as its container.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        // Discovery goes to the server's root URL and analytics to its /analytics path, so both
        // kinds of request land in the logs the tests read.
        val liveConfig = THEOLiveConfig.Builder().discoveryUrl(server.url()).analyticsUrl(server.url() + "/analytics")
            .analyticsDisabled(analyticsDisabled).build()
        config = ValsaFenConfig.Builder().theoLiveConfiguration(liveConfig).build()
        // The registry holds only DefaultContentPlayer's factory, and the first test expects the
        // switching player to use it.
        val registry = ContentPlayerRegistry().apply { register(DefaultContentPlayer.Factory) }
        val lifecycle = LifecycleManager()
        network = NetworkClient()
        switching = SwitchingPlayer(activity, RenderingTargetManager(activity, container), config, lifecycle, network, registry)
        player = IntegrationContentPlayer(switching, lifecycle, AdsImpl(), registry)
        // InternalPlayer is a dynamic proxy that answers getConfig, isAutoplay and dispatchEvent
        // by method name. Events are forwarded to the IntegrationContentPlayer, and every other
        // method returns null. The lambda reads the player field only when it is called, so it
        // reaches the player built above.
        val internal = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InternalPlayer::class.java)) { _, method, args ->
            when (method.name) {
                "getConfig" -> config
                "isAutoplay" -> true
                "dispatchEvent" -> player.dispatchEvent(args[0] as PlayerEvent).let { null }
                else -> null
            }
        } as InternalPlayer
        live = TheoLiveIntegration(internal, network, lifecycle)
        player.addIntegration(live)
        with(TheoLiveEventTypes) {
            // Only these four channel events are logged, and many assertions compare the whole
            // list in order, so logging another type here changes those expected lists.
            for (type in listOf(PUBLICATIONLOADSTART, PUBLICATIONLOADED, PUBLICATIONOFFLINE, INTENTTOFALLBACK)) {
                live.events.addEventListener(type) { events.add(type.name) }
            }
        }
        // Player errors go into the same list, so a test sees channel events and errors in the
        // order they happened.
        player.addEventListener(PlayerEventTypes.ERROR) { e: ErrorEvent -> events.add("error ${e.errorObject.code} ${e.errorObject.message}") }
    }

    /**
     * Publishes channel JSON with one HESP endpoint per (path, weight) pair, each at
     * <server><path>/manifest.json. extra is pasted raw just before "endpoints", so it must be
     * whole key-value text ending in a comma, such as "mode":"locked",. ("/a" to 1, "/b" to 3)
     * gives two endpoint objects with weights 1 and 3.
     */
    private fun publish(id: String, vararg endpoints: Pair<String, Int>, extra: String = "") {
        val list = endpoints.joinToString(",") { (path, weight) ->
            """{"src":"${server.url()}$path/manifest.json","type":"hesp","weight":$weight}"""
        }
        server.publish(id, """{"id":"$id","name":"Channel $id","url":"${server.url()}/channels/$id",$extra"endpoints":[$list]}""")
    }

    private fun load(id: String) = player.setSource(SourceDescription.Builder(TheoLiveSource(id)).build(), config, null)

    /**
     * Polls for up to five seconds, sleeping 20 ms and running main-thread tasks between checks,
     * because results come from background network work and from posts to the main looper. The
     * final assertion prints events, so a timeout shows what did happen.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            main.idle()
        }
        assertTrue(events.toString(), condition())
    }

    private fun idleFor(time: Duration) = main.idleFor(time.toJavaDuration())

    private fun loads() = events.count { it == "publicationloaded" }

    /**
     * Reads DefaultContentPlayer's private coreContentPlayerBridge by reflection from the engine
     * the switching player holds now. After a reload that can be a new engine, so tests call this
     * again instead of keeping the result.
     */
    private fun core() = DefaultContentPlayer::class.java.getDeclaredField("coreContentPlayerBridge")
        .let { it.isAccessible = true; it.get(switching.player) as CoreContentPlayerBridge }

    /**
     * Gives the type and server-relative src of the player's first source, for example HESP to
     * /b/manifest.json.
     */
    private fun playing() = player.source!!.sources[0].let { it.type to it.src.removePrefix(server.url()) }

    @Test
    fun aChannelPlaysALiveEndpointOrReportsWhyNot() {
        start()
        // Only /b is marked live, and the assertions below expect the channel to play /b with the
        // Default engine and not be paused.
        server.setLive("/b", true)
        publish("ch", "/a" to 1, "/b" to 3)
        load("ch")
        waitFor { loads() == 1 }
        assertEquals(listOf("publicationloadstart", "publicationloaded"), events)
        assertEquals(SourceType.HESP to "/b/manifest.json", playing())
        assertTrue(switching.player is DefaultContentPlayer)
        assertFalse(player.isPaused)

        // Unknown, locked and deleted publications each give their error.
        publish("locked", "/b" to 1, extra = """"mode":"locked",""")
        publish("deleted", "/b" to 1, extra = """"deleted":true,""")
        // nope is never published. Each load must produce exactly loadstart and then one error
        // with the same code, whose message ends with the case's word.
        for ((id, message) in listOf("nope" to "unavailable", "locked" to "locked", "deleted" to "deleted")) {
            events.clear()
            load(id)
            waitFor { events.size == 2 }
            assertEquals(listOf("publicationloadstart", "error THEO_LIVE_CHANNEL_NOT_FOUND Publication $message"), events)
        }

        // Offline: the weighted endpoint and the fallback are down; once the fallback is up, the retry plays it.
        events.clear()
        // Neither endpoint is marked live yet, and /d has weight 0; the expected list has
        // intenttofallback before publicationoffline.
        publish("off", "/c" to 2, "/d" to 0)
        load("off")
        waitFor { "publicationoffline" in events }
        assertEquals(listOf("publicationloadstart", "intenttofallback", "publicationoffline"), events)
        server.setLive("/d", true)
        // Moving the clock by CHECK_LIVE_INTERVAL lets the next scheduled check run after /d went
        // live, and waitFor drives it to the load.
        idleFor(CHECK_LIVE_INTERVAL)
        waitFor { loads() == 1 }
        // takeLast(2), because the earlier loadstart, intenttofallback and offline entries stay in
        // the list.
        assertEquals(listOf("intenttofallback", "publicationloaded"), events.takeLast(2))
        assertEquals(SourceType.HESP to "/d/manifest.json", playing())
    }

    @Test
    fun stallsErrorsAndRecoverySeeksReloadTheChannel() {
        start()
        server.setLive("/a", true)
        publish("ch", "/a" to 1)
        load("ch")
        waitFor { loads() == 1 }

        // The engine waits for data since play; a stall this long reloads.
        idleFor(MAX_ALLOWED_STALL_TIME)
        waitFor { loads() == 2 }
        // Each reloaded engine gets bufferEnough on the bridge current at that moment before the
        // next step.
        core().bufferEnough()
        core().fail(3000, "segment failed")
        waitFor { loads() == 3 }
        core().bufferEnough()
        // Three latency recovery seeks in one load leave the count at 3, and the fourth brings the
        // reload, so the threshold sits between three and four seeks.
        repeat(3) { (switching.player.hespApi as HespApiImpl).onLatencyRecoverySeek() }
        // Runs whatever the seeks posted, so a reload they had started would already show in
        // loads() before the assertion.
        main.idle()
        assertEquals(3, loads())
        (switching.player.hespApi as HespApiImpl).onLatencyRecoverySeek()
        waitFor { loads() == 4 }
        // Unlike the 3000 failure above, this one is expected as a player error,
        // THEO_LIVE_UNKNOWN_ERROR with the same message, and it is checked at once with no idling.
        core().fail(4000, "no key")
        assertEquals("error THEO_LIVE_UNKNOWN_ERROR no key", events.last())
    }

    @Test
    fun latencyRecoverySeeksOfEachEngineReachCmcdAndTheAnalytics() {
        start()
        server.setLive("/a", true)
        publish("ch", "/a" to 1)
        load("ch")
        waitFor { loads() == 1 }
        core().bufferEnough()
        (switching.player.hespApi as HespApiImpl).onLatencyRecoverySeek()
        // An error reloads the endpoint on a new engine.
        val first = switching.player
        core().fail(3000, "segment failed")
        waitFor { loads() == 2 }
        // A different engine object after the error means the count of 2 below covers seeks from
        // both engines.
        assertTrue(switching.player !== first)
        core().bufferEnough()
        (switching.player.hespApi as HespApiImpl).onLatencyRecoverySeek()

        // The states go out with the next video segment request once the video plays a quality.
        val quality = VideoQualityBridge(1, "low", "360p", 800_000, "avc1", 640, 360, 25.0, null)
        val video = MediaTrackBridge("v", 10, "Main", "en", "main", listOf<QualityBridge>(quality))
        core().videoTrackListBridge.addTrack(video)
        video.activate(quality)
        // The request goes through the NetworkClient the integration was given, so it gets the
        // same CMCD headers stream requests do; runBlocking waits for the response.
        runBlocking { network.createInterceptableRequest("GET", URL(server.url() + "/a/video/2.hspc"), emptyMap()).open() }
        // The cmcd-states header is Base64 and is decoded before counting; two latencyRecovery
        // entries means one per engine.
        val states = String(Base64.getDecoder().decode(server.requests().last { it.path == "/a/video/2.hspc" }.headers["cmcd-states"]))
        assertEquals(states, 2, Regex("latencyRecovery").findAll(states).count())
        // 30 s of looper time lets the analytics go out; the two seeks must then appear across all
        // analytics bodies the server got.
        idleFor(Duration.parse("30s"))
        waitFor { server.analytics().sumOf { Regex("LATENCY_RECOVERY_SEEK").findAll(it).count() } == 2 }
    }

    @Test
    fun preloadedPublicationsComeFromTheCache() {
        start()
        server.setLive("/a", true)
        publish("p1", "/a" to 1)
        publish("p2", "/a" to 1)
        // join waits for both preloads before p1 is changed.
        runBlocking { live.preloadPublications(listOf("p1", "p2")).join() }
        // p1 is republished on /z after the preload, yet /a is expected to play, so load uses the
        // cached publication rather than the new one.
        publish("p1", "/z" to 1)
        load("p1")
        waitFor { loads() == 1 }
        assertEquals(SourceType.HESP to "/a/manifest.json", playing())
    }

    @Test
    fun analyticsBeaconsReachTheServerWhilePlaying() {
        start()
        server.setLive("/a", true)
        publish("ch", "/a" to 1)
        load("ch")
        // Both at once: the channel loaded and some analytics body carries "hesp":true.
        waitFor { loads() == 1 && server.analytics().any { "\"hesp\":true" in it } }
        core().bufferEnough()
        idleFor(Duration.parse("30s"))
        // After bufferEnough and 30 s of looper time, one body must hold a BEACON that names both
        // PLAYING and SOURCE_LOADED.
        waitFor { server.analytics().any { "\"BEACON\"" in it && "\"PLAYING\"" in it && "\"SOURCE_LOADED\"" in it } }
    }

    @Test
    fun disabledAnalyticsSendNothingAndRefuseEndpointsOutsideTheCdn() {
        start(analyticsDisabled = true)
        server.setLive("/a", true)
        publish("ch", "/a" to 1)
        load("ch")
        // Even with /a live, this setup is expected to end with publicationoffline.
        waitFor { "publicationoffline" in events }
        idleFor(Duration.parse("30s"))
        // The real sleep gives background sends time to reach the server after the looper advance,
        // so an empty list is not just early.
        Thread.sleep(200)
        assertEquals(emptyList<String>(), server.analytics())
    }

    @Test
    fun cmcdHeadersGoOnStreamRequestsAndDestroySaysBye() {
        start()
        server.setLive("/a", true)
        publish("ch", "/a" to 1)
        load("ch")
        waitFor { loads() == 1 }
        // Each pair is a path and the cmcd-object value expected on it: m for the manifest, v for
        // video, a for audio, and no header at all for any other path.
        val paths = listOf("/a/manifest.json" to "ot=m", "/a/video/1.hspc" to "ot=v", "/a/audio/1.hspc" to "ot=a", "/a/other" to null)
        for ((path, _) in paths) runBlocking { network.createInterceptableRequest("GET", URL(server.url() + path), emptyMap()).open() }
        for ((path, objectType) in paths) {
            val headers = server.requests().last { it.path == path }.headers
            assertEquals(path, objectType, headers["cmcd-object"])
            // Paths with no object type get no further CMCD checks.
            if (objectType == null) continue
            assertTrue(headers["cmcd-request"]!!.contains("theo-sn="))
            // The session id must be the integration's own, and theo-cn carries the name publish()
            // gave the channel.
            assertTrue(headers["cmcd-session"]!!.contains("sid=\"${live.session.sessionId}\""))
            assertTrue(headers["cmcd-session"]!!.contains("theo-cn=\"Channel ch\""))
        }
        // Destroying the player must lead to a request on /channels/bye, and waitFor allows it to
        // be sent asynchronously.
        player.destroy(false, null)
        waitFor { server.requests().any { it.path == "/channels/bye" } }
    }

    @Test
    fun cmcdMarksRequestsAsStartupUntilTheFirstPlaying() {
        start()
        server.setLive("/a", true)
        publish("ch", "/a" to 1)
        load("ch")
        waitFor { loads() == 1 }
        // Sends a video segment request and tells whether su is one of the comma-separated keys of
        // its cmcd-request header.
        fun startup(): Boolean {
            runBlocking { network.createInterceptableRequest("GET", URL(server.url() + "/a/video/1.hspc"), emptyMap()).open() }
            return "su" in server.requests().last { it.path == "/a/video/1.hspc" }.headers["cmcd-request"]!!.split(",")
        }
        assertTrue(startup())
        // bufferEnough plus idle lets the playing state reach the integration, after which su must
        // be gone.
        core().bufferEnough()
        main.idle()
        assertFalse(startup())
    }

    @Test
    fun aFailedFetchLeavesTheNewerCachedPublication() {
        start()
        publish("p", "/a" to 1)
        // The first discovery request waits for the second fetch, then fails.
        val gate = CompletableDeferred<Unit>()
        val held = CompletableDeferred<Unit>()
        // held.complete returns true only the first time, so only the first request through this
        // client waits on gate and then throws; later requests pass untouched.
        network.addHTTPInterceptor(object : HTTPInterceptor {
            override suspend fun onRequest(request: InterceptableHTTPRequest) {
                if (held.complete(Unit)) {
                    gate.await()
                    throw IOException("lost")
                }
            }
        })
        val service = live.publicationService
        runBlocking {
            // The failing fetch runs in the service's own scope so it can wait while the second
            // fetch runs inside runBlocking.
            val failing = service.coroutineScope.async { service.getFreshPublication("p") }
            held.await()
            service.getFreshPublication("p")
            // The gate opens only after the second fetch returned, so the failure is the later of
            // the two.
            gate.complete(Unit)
            assertTrue(runCatching { failing.await() }.isFailure)
        }
        publish("p", "/z" to 1)
        // After the failure and a republish on /z, getPublication is expected to give /a: the
        // failed fetch left the second fetch's publication cached.
        assertEquals("${server.url()}/a/manifest.json", runBlocking { service.getPublication("p") }.endpoints[0].src)
    }
}
