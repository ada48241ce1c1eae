/*
 * Declares a factory contract that names the content player type it makes, says whether it can
 * play a given source, and builds that player from the shared context, rendering targets, config,
 * lifecycle and network.
 */
package com.valsafen.android.internal.player

import android.content.Context

import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.contentplayer.ContentPlayerType
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.lifecycle.LifecycleManager

internal interface ContentPlayerFactory {

    /**
     * The result is nullable, so callers must handle receiving no player.
     */
    fun createPlayer(
        context: Context,
        viewsHolder: RenderingTargetManager,
        config: ValsaFenConfig,
        lifecycleManager: LifecycleManager,
        network: NetworkClient
    ): ContentPlayer?

    fun canPlaySource(source: SourceDescription): Boolean

    val contentPlayerType: ContentPlayerType
}
