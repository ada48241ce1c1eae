/*
 * Drives the core-engine content player end to end under Robolectric, reaching the engine's bridge
 * by reflection so the test can play the engine's part. Each bridge call stands in for the engine:
 * loading metadata, buffering, advancing time and failing each push state and events into the
 * player. A listener records the event type names in order. The later steps add tracks, qualities
 * and cues on the bridge side and check that they show in the player's lists, and that a quality
 * chosen on the player side flows back into the bridge.
 */
package com.valsafen.android.internal.contentplayer

import android.app.Activity
import android.widget.FrameLayout
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.core.sbggen.player.CoreContentPlayerBridge
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.surface.RenderingTargetManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DefaultContentPlayerTest {
    @Test
    fun anAdaptiveSourcePlaysOnTheCoreEngine() {
        // setup() takes the activity through its lifecycle, so the container can be attached as
        // its content view before the rendering-target manager is built on it.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        val views = RenderingTargetManager(activity, container)
        val player = DefaultContentPlayer.Factory.createPlayer(
            activity, views, ValsaFenConfig.Builder().build(), LifecycleManager(), NetworkClient()
        )
        // The bridge field is private, and making it accessible lets the test call the engine-side
        // methods below; renaming the field breaks this lookup at run time, not at compile time.
        val core = DefaultContentPlayer::class.java.getDeclaredField("coreContentPlayerBridge")
            .let { it.isAccessible = true; it.get(player) as CoreContentPlayerBridge }
        val events = mutableListOf<String>()
        // Recording only the type names keeps the order check below a plain list comparison.
        player.addAllEventListener { event: PlayerEvent -> events.add(event.type.toString()) }

        val source = SourceDescription.Builder(TypedSource.Builder("https://cdn.example.com/live/index.m3u8").build()).build()
        // An .m3u8 address is a source this factory accepts, and the same check decides which
        // engine a switching player picks.
        assertTrue(DefaultContentPlayer.Factory.canPlaySource(source))
        var loaded = false
        // The callback has already run by the time setSource returns, so loading completes
        // synchronously here.
        player.setSource(source, ValsaFenConfig.Builder().build()) { loaded = true }
        assertTrue(loaded)
        assertTrue(core.sourceJson.contains("https://cdn.example.com/live/index.m3u8"))
        // Source and config reach the engine as JSON strings; the test only checks that the URL is
        // in the one and that the other is an object.
        assertTrue(core.configJson.startsWith("{"))
        assertSame(source, player.source)

        core.loadMetadata(60.0, 1280, 720)
        core.bufferEnough()
        player.play()
        core.advanceTo(12.5)
        // The thirteen names follow the calls in order: two for the source, four for the 60 s,
        // 1280x720 metadata, four for buffering, two for play and one timeupdate from advancing to
        // 12.5 s.
        assertEquals(
            listOf(
                "sourcechange", "loadstart", "durationchange", "resize", "readystatechange", "loadedmetadata",
                "readystatechange", "loadeddata", "canplay", "canplaythrough", "play", "playing", "timeupdate",
            ),
            events
        )
        assertEquals(60.0, player.duration, 0.0)
        assertEquals(12.5, player.currentTime, 0.0)
        assertFalse(player.isPaused)
        assertEquals(1280, player.videoWidth)

        // An engine failure becomes an error event, and the message passed here becomes the
        // player's error text.
        core.fail(3000, "decode failed")
        assertEquals("error", events.last())
        assertEquals("decode failed", player.error)

        // The engine's tracks and qualities appear in the player's lists.
        val low = VideoQualityBridge(1, "low", "360p", 800_000, "avc1", 640, 360, 25.0, null)
        // Two qualities with bandwidths 800,000 and 2,500,000; the player's quality list keeps the
        // bridge's order, so last() maps to high.
        val high = VideoQualityBridge(2, "high", "720p", 2_500_000, "avc1", 1280, 720, 25.0, null)
        val videoBridge = MediaTrackBridge("v", 10, "Main", "en", "main", listOf<QualityBridge>(low, high))
        core.videoTrackListBridge.addTrack(videoBridge)
        val video = player.videoTracks.getItem(0)
        assertEquals(listOf(800_000L, 2_500_000L), video.qualities.map { it.bandwidth })
        // Setting the target on the player side is written back to the bridge as a one-element
        // list.
        video.targetQuality = video.qualities.last()
        assertEquals(listOf(high), videoBridge.targetQuality)
        val changes = mutableListOf<Any>()
        video.addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT) { changes.add(it.quality) }
        // Activation comes from the engine side; the player then reports the matching wrapper as
        // active and fires one change event carrying it.
        videoBridge.activate(high)
        assertSame(video.qualities.last(), video.activeQuality)
        assertEquals(listOf<Any>(video.qualities.last()), changes)

        // And its cues, entered and exited by the engine.
        val textBridge = TextTrackBridge("t", 20, "Metadata", "", "metadata", "", "")
        core.textTrackListBridge.addTrack(textBridge)
        // The cue content is a JSON string, which the player exposes as an object read with
        // getString.
        val cueBridge = TextTrackCueBridge("c1", 1, 10.0, 20.0, "{\"content\":\"hi\"}", "")
        textBridge.addCue(cueBridge)
        val track = player.textTracks.getItem(0)
        assertEquals("hi", track.cues.getItem(0).content!!.getString("content"))
        val cueEvents = mutableListOf<String>()
        (track as com.valsafen.android.internal.player.track.texttrack.TextTrackImpl)
            .addEventListener(TextTrackEventTypes.ADDCUE) { cueEvents.add("add ${it.cue.id}") }
        // Entering from the engine side marks the wrapped cue active.
        cueBridge.enter()
        assertTrue((track.cues.getItem(0) as com.valsafen.android.internal.cue.TextTrackCueImpl).isActive())
        // Only cues added after the listener was attached are reported, which is why c1 is not in
        // the list.
        textBridge.addCue(TextTrackCueBridge("c2", 2, 30.0, 40.0, "{}", ""))
        assertEquals(listOf("add c2"), cueEvents)
    }
}
