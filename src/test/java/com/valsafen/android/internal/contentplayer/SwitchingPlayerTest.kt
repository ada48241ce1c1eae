/*
 * Runs the switching player inside the integration player with both real engines registered. Each
 * source is handed to the engine whose factory accepts it: an .mp4 goes to the progressive one and
 * an .m3u8 to the core one. Settings made before any source carry over to each new engine, and a
 * shutter view covers the video until the engine fires a playing event. Tracks shown by the
 * integration player come from the current engine and disappear when it is replaced, and each
 * adaptive source, even the same one again, gets a new core player.
 */
package com.valsafen.android.internal.contentplayer

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import com.valsafen.android.internal.playerintegration.IntegrationContentPlayer
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.view.AspectRatioView
import java.util.Date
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
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class SwitchingPlayerTest {
    @After
    fun tearDown() {
        ShadowMediaPlayer.resetStaticState()
    }

    /**
     * Uses the same polling as the progressive tests: real sleeps for background threads plus 50
     * ms of main-looper time per round, failing after five seconds.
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
    fun eachSourceGetsTheEngineOfItsTypeBehindTheView() {
        AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
        // Every prepared progressive media reports a 30,000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(30_000, 0) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val views = RenderingTargetManager(activity, container)
        val config = ValsaFenConfig.Builder().build()
        val registry = ContentPlayerRegistry()
        registry.register(DefaultContentPlayer.Factory)
        registry.register(ProgressivePlayer.ProgressivePlayerFactory)
        val switching = SwitchingPlayer(activity, views, config, LifecycleManager(), NetworkClient(), registry)
        // The integration player wraps the switching player; the test sets sources and settings on
        // it and reads the current engine back from switching.
        val player = IntegrationContentPlayer(switching, LifecycleManager(), AdsImpl(), registry)
        // The shutter counts as up when any child of the container is something other than the
        // video view.
        fun shutterUp() = (0 until container.childCount).any { container.getChildAt(it) !is AspectRatioView }

        // These are set before any source exists and are checked later on the engine that gets
        // created.
        player.preload = PreloadType.AUTO
        player.playbackRate = 1.5
        player.volume = 0.4
        player.isMuted = true

        val mp4 = SourceDescription.Builder(TypedSource.Builder("https://cdn.example.com/clip.mp4").type(SourceType.MP4).build()).build()
        player.setSource(mp4, config, null)
        // Engine creation and the source change complete asynchronously, so the test waits for
        // both.
        waitFor { switching.player is ProgressivePlayer && player.source === mp4 }
        val progressive = switching.player
        assertEquals(PreloadType.AUTO, progressive.preload)
        assertEquals(1.5, progressive.playbackRate, 0.0)
        assertEquals(0.4, progressive.volume, 0.001)
        assertTrue(progressive.isMuted)
        assertTrue(shutterUp())

        // The shutter stays up until the engine plays.
        progressive.dispatchEvent(PlayingEventImpl(Date(), 0.0))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(shutterUp())

        val hls = SourceDescription.Builder(TypedSource.Builder("https://cdn.example.com/live.m3u8").build()).build()
        // The .m3u8 source swaps in the core engine; the shutter rises again, and the rate and
        // mute settings carry over.
        player.setSource(hls, config, null)
        waitFor { switching.player is DefaultContentPlayer }
        assertTrue(shutterUp())
        assertEquals(1.5, switching.player.playbackRate, 0.0)
        assertTrue(switching.player.isMuted)
        assertEquals(hls, player.source)

        // The engine's tracks show in the player's lists, and leave them with the engine.
        val bridge = DefaultContentPlayer::class.java.getDeclaredField("coreContentPlayerBridge")
            .let { it.isAccessible = true; it.get(switching.player) as CoreContentPlayerBridge }
        // A track added on the new engine's bridge appears at once in the integration player's
        // audio list.
        bridge.audioTrackListBridge.addTrack(MediaTrackBridge("a", 1, "English", "en", "main", emptyList()))
        assertEquals(listOf("English"), player.audioTracks.map { it.label })

        // Every adaptive source gets a fresh core player.
        val core = switching.player
        // Setting the same source again must create a different core instance, and the old
        // instance's tracks go with it, so the list becomes empty.
        player.setSource(hls, config, null)
        waitFor { switching.player is DefaultContentPlayer && switching.player !== core }
        assertEquals(0, player.audioTracks.length())
    }
}
