/*
 * Checks two rules in isolation: how the registry of content-player factories picks one for a
 * source and which factory is the default, and how measureForAspectRatio sizes the video view for
 * each aspect ratio. The stub factories create no player, so only their type and suffix matter.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.surface.measureForAspectRatio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class EngineRulesTest {
    private class Factory(override val contentPlayerType: ContentPlayerType, private val suffix: String) : ContentPlayerFactory {
        /**
         * Accepts a source when its first address ends in the suffix; the engine type alone sets
         * its priority in the registry.
         */
        override fun canPlaySource(source: SourceDescription) = source.sources[0].src.endsWith(suffix)
        override fun createPlayer(
            context: Context, viewsHolder: RenderingTargetManager, config: ValsaFenConfig,
            lifecycleManager: LifecycleManager, network: NetworkClient
        ): ContentPlayer? = null
    }

    private fun source(src: String) = SourceDescription.Builder(TypedSource.Builder(src).build()).build()

    @Test
    fun theRegistryAsksFactoriesByPriorityAndDefaultsToAnAdaptiveOne() {
        val registry = ContentPlayerRegistry()
        val fmp4 = Factory(ContentPlayerType.FMP4, ".m3u8")
        val progressive = Factory(ContentPlayerType.MEDIA_PLAYER, ".mp4")
        val media3 = Factory(ContentPlayerType.MEDIA3, ".m3u8")
        registry.register(fmp4)
        registry.register(progressive)
        // Before media3 is registered, only fmp4 matches .m3u8 and only progressive matches .mp4;
        // .webm matches neither, which gives null.
        assertSame(fmp4, registry.getSupportedFactory(source("a.m3u8")))
        assertSame(progressive, registry.getSupportedFactory(source("a.mp4")))
        assertNull(registry.getSupportedFactory(source("a.webm")))
        assertSame(fmp4, registry.defaultFactory)

        // An added Media3 engine comes first; removed, the built-in one is back.
        registry.register(media3)
        // Although it was registered last, media3 wins over fmp4, so the choice follows the engine
        // type rather than the order of registration.
        assertSame(media3, registry.getSupportedFactory(source("a.m3u8")))
        assertSame(media3, registry.defaultFactory)
        registry.unregister(media3)
        registry.unregister(fmp4)
        // Without an adaptive engine the last factory is the default.
        assertSame(progressive, registry.defaultFactory)
    }

    @Test
    fun theVideoViewFitsCoversOrFillsItsBounds() {
        // FIT scales 1920x1080 to the 1000 width: 1000 * 1080 / 1920 = 562.5, rounded to 563.
        // ASPECT_FILL scales to the 1000 height instead: 1000 * 1920 / 1080 ≈ 1777.8, so 1778,
        // overflowing the bounds. FILL ignores the content's ratio.
        assertEquals(1000 to 563, measureForAspectRatio(AspectRatio.FIT, 1000, 1000, 1920, 1080))
        assertEquals(1778 to 1000, measureForAspectRatio(AspectRatio.ASPECT_FILL, 1000, 1000, 1920, 1080))
        assertEquals(1000 to 1000, measureForAspectRatio(AspectRatio.FILL, 1000, 1000, 1920, 1080))
        // Before the content size is known, the view takes its bounds.
        assertEquals(800 to 600, measureForAspectRatio(AspectRatio.FIT, 800, 600, 0, 0))
    }
}
