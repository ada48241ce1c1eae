package com.valsafen.android.internal.contentplayer

import android.content.Context
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.surface.RenderingTargetManager

/**
 * The player that replaces the content player once the player is invalid: it plays nothing,
 * reports the exception as its error and the rendering target shows black in its place.
 */
internal class ErrorContentPlayer(
    context: Context,
    exception: ValsaFenException,
    viewsHolder: RenderingTargetManager,
) : DummyContentPlayer() {

    init {
        invalidatePlayer(exception)
    }

    /**
     * Marks the error player as the current engine; it is never chosen for a source.
     */
    object ErrorContentPlayerFactory : ContentPlayerFactory {
        override val contentPlayerType: ContentPlayerType = ContentPlayerType.ERROR

        override fun canPlaySource(source: SourceDescription): Boolean = false

        override fun createPlayer(
            context: Context,
            viewsHolder: RenderingTargetManager,
            config: ValsaFenConfig,
            lifecycleManager: LifecycleManager,
            network: NetworkClient
        ): ContentPlayer? = null
    }
}
