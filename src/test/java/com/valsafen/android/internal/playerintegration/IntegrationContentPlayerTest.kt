/*
 * Tests how the integration player chains routable integrations over a content player and passes
 * sources down to it. Each integration added is set up once and placed in the chain by its type's
 * priority, not by the order of adding. It is then given the next player below as its backing
 * player. The player exposes the head of the chain, and destroy walks from the head down to the
 * content player. The shared log records setup and destroy calls from the test doubles so their
 * order can be asserted.
 */
package com.valsafen.android.internal.playerintegration

import android.os.Looper
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.contentplayer.BaseIntegration
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IntegrationContentPlayerTest {
    /**
     * Shared by both inner test doubles; each setup and destroy appends one entry, and the first
     * test clears it before destroying so only destroy entries are compared.
     */
    private val log = mutableListOf<String>()

    /** An integration in the chain, as the ads and live-channel integrations are. */
    private inner class Routable(private val type: IntegrationType) : BaseIntegration(DummyContentPlayer()), RoutableIntegration {
        override fun getType(): IntegrationType = type
        // Backing player reads and writes go through the base class's player, so each link is
        // whatever the integration player last passed to setBackingPlayer; the DummyContentPlayer
        // given to the constructor only serves until then.
        override fun getBackingPlayer(): ContentPlayer = contentPlayer()
        override fun setBackingPlayer(player: ContentPlayer) = swapPlayer(player)
        override fun setup() {
            log.add("setup $type")
        }

        override fun destroy(immediate: Boolean, callback: ResultCallback<Void?>?) {
            log.add("destroy $type")
            // Logging before calling super puts this integration's entry ahead of anything the
            // base destroy triggers.
            super.destroy(immediate, callback)
        }
    }

    private inner class Content : DummyContentPlayer() {
        override fun destroy(done: ResultCallback<Void>?) {
            log.add("destroy content")
            super.destroy(done)
        }
    }

    @Test
    fun integrationsJoinTheChainByPriorityAndDestroyRunsInOrder() {
        val content = Content()
        val ads = AdsImpl()
        val player = IntegrationContentPlayer(content, LifecycleManager(), ads, ContentPlayerRegistry())
        val live = Routable(IntegrationType.THEO_LIVE)
        val ima = Routable(IntegrationType.GOOGLE_IMA)

        player.addIntegration(live)
        player.addIntegration(ima)
        // A second integration of a type already there is ignored.
        player.addIntegration(Routable(IntegrationType.GOOGLE_IMA))

        // The second integration added sits first, so position follows type and not arrival; the
        // duplicate was never set up, as the log holds only two setup entries.
        assertEquals(listOf(ima, live), player.routableIntegrations)
        assertSame(ima, player.player)
        // Each link points down: the head's backing player is the other integration, whose backing
        // player is the content player.
        assertSame(live, ima.backingPlayer)
        assertSame(content, live.backingPlayer)
        assertEquals(listOf("setup THEO_LIVE", "setup GOOGLE_IMA"), log)

        // Calls run down the chain to the content player and its events come back up.
        val plays = mutableListOf<Any>()
        player.addEventListener(PlayerEventTypes.PLAY) { plays.add(it) }
        player.play()
        assertFalse(content.isPaused)
        assertEquals(1, plays.size)

        player.removeIntegration(ima)
        assertSame(live, player.player)
        assertTrue("destroy GOOGLE_IMA" in log)

        log.clear()
        var done = false
        // The callback and the destroyed flag are only checked after idling the main looper, since
        // destroy may finish through posted work.
        player.destroy(false) { done = true }
        shadowOf(Looper.getMainLooper()).idle()
        // The chain is destroyed from its head down to the content player, once; the removal of
        // the integrations that follows destroys nothing again.
        assertEquals(listOf("destroy THEO_LIVE", "destroy content"), log)
        assertTrue(done)
        assertTrue(player.isDestroyed)
    }

    @Test
    fun aSourceReachesTheChainOnlyAfterTheAds() {
        val content = DummyContentPlayer()
        val player = IntegrationContentPlayer(content, LifecycleManager(), AdsImpl(), ContentPlayerRegistry())
        val source = SourceDescription.Builder(TypedSource.Builder("https://example.com/a.m3u8").build()).build()
        var loaded = false
        // No looper idling follows, so with a fresh ads object the callback has to fire during
        // setSource for loaded to be true.
        player.setSource(source, com.valsafen.android.api.ValsaFenConfig.Builder().build()) { loaded = true }
        assertTrue(loaded)
        assertSame(source, content.source)
    }
}
