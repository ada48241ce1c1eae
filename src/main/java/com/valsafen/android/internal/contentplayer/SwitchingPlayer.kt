/*
 * Picks a backend content player for each source from a ContentPlayerRegistry and swaps it in,
 * keeping preload, playback rate, volume and mute. setSource resets first; in the reset callback
 * it selects and swaps the backend, arms a one-shot PLAYING listener, and only then forwards the
 * source to the superclass. Reset adds a shutter that the first PLAYING event removes. Rendering
 * target and surfaces go to the RenderingTargetManager, and invalidation swaps in an
 * ErrorContentPlayer and dispatches a PlayerErrorEvent.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.contentplayer.ErrorContentPlayer
import com.valsafen.android.internal.playerevent.PlayerErrorEvent
import java.util.Date

class SwitchingPlayer(
    private val context: Context,
    private val viewsHolder: RenderingTargetManager,
    private val config: ValsaFenConfig,
    private val lifecycleManager: LifecycleManager,
    private val network: NetworkClient,
    private val contentPlayerRegistry: ContentPlayerRegistry
) : BaseIntegration(DummyContentPlayer()) {

    /**
     * Starts as the dummy factory, matching the DummyContentPlayer passed to the superclass, so
     * the first source that resolves to any other factory triggers a swap.
     */
    private var currentContentPlayerFactory: ContentPlayerFactory = DummyContentPlayer.DummyContentPlayerFactory.INSTANCE

    /**
     * One-shot: on the first PLAYING event it unregisters itself from the current player, then
     * lifts the shutter that reset added.
     */
    private val playingListener: EventListener<PlayingEvent> = object : EventListener<PlayingEvent> {
        override fun handleEvent(event: PlayingEvent) {
            player.removeEventListener(PlayerEventTypes.PLAYING, this)
            viewsHolder.removeShutter()
        }
    }

    fun selectContentPlayer(description: SourceDescription?) {
        if (description == null) {
            return
        }

        val matchingFactory: ContentPlayerFactory? = contentPlayerRegistry.getSupportedFactory(description)

        // Unmatched sources fall back to the registry default. A factory equal to the current one
        // is kept, except FMP4, which gets a fresh player every time: two FMP4 sources in a row
        // create two players.
        val newContentPlayerFactory = matchingFactory ?: contentPlayerRegistry.defaultFactory

        // only switch player if the factory needs to be changed
        if (newContentPlayerFactory == currentContentPlayerFactory && newContentPlayerFactory.contentPlayerType != ContentPlayerType.FMP4) {
            return
        }
        currentContentPlayerFactory = newContentPlayerFactory

        val contentPlayer: ContentPlayer =
            newContentPlayerFactory.createPlayer(context, viewsHolder, config, lifecycleManager, network) ?: return

        replaceContentPlayer(contentPlayer)
    }

    override fun addIntegration(integration: Integration) {
        throw NotImplementedError("Integrations should be handled above the BasePlayer")
    }

    fun replaceContentPlayer(contentPlayer: ContentPlayer) {
        // These settings are read first because after swapPlayer the player property names the new
        // backend.
        val previousPlayer: BasicContentPlayer = player

        val preload = previousPlayer.preload
        val playbackRate = previousPlayer.playbackRate
        val volume = previousPlayer.volume
        val muted = previousPlayer.isMuted

        // Emptied before the swap so that tracks of the old backend are not still listed for the
        // new one.
        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()

        // The view manager is detached during the swap and attached again only once player names
        // the new backend.
        viewsHolder.setContentPlayer(null)
        swapPlayer(contentPlayer)
        viewsHolder.setContentPlayer(contentPlayer)

        // Destroy the old player
        previousPlayer.destroy(null)

        // Reapplied after the old backend's destroy has started; that destroy is not awaited.
        contentPlayer.preload = preload
        contentPlayer.playbackRate = playbackRate
        contentPlayer.volume = volume
        contentPlayer.isMuted = muted
    }

    override fun getRenderingTarget(): RenderingTarget? {
        return viewsHolder.renderingTarget
    }

    override fun setRenderingTarget(renderingTarget: RenderingTarget) {
        if (isInvalid) return
        viewsHolder.setRenderingTarget(renderingTarget)
    }

    override fun getSurface(): Surface? {
        return viewsHolder.surface
    }

    override fun setSurface(surface: Surface?) {

    }

    override fun invalidatePlayer(exception: ValsaFenException) {
        // Recording the error factory makes the next selectContentPlayer compare against it rather
        // than against the previous factory.
        if (isInvalid) return
        currentContentPlayerFactory = ErrorContentPlayer.ErrorContentPlayerFactory

        replaceContentPlayer(ErrorContentPlayer(context, exception, viewsHolder))

        dispatchEvent(PlayerErrorEvent(Date(), exception))
    }

    override fun removeIntegration(integration: Integration) {
        throw NotImplementedError("Integrations should be handled above the BasePlayer")
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        viewsHolder.addShutter()
        viewsHolder.getOverlay().clear()

        // Removed from the outgoing backend so the listener does not linger on a player that
        // setSource may replace.
        player.removeEventListener(PlayerEventTypes.PLAYING, playingListener)
        super.reset(callback)
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        viewsHolder.setAspectRatio(aspectRatio)
        super.setAspectRatio(aspectRatio)
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) {
        if (isInvalid) return
        viewsHolder.setCustomSurface(surface, width, height)
    }

    override fun setSource(description: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void?>?) {
        // Backend selection waits for reset to finish, and the re-registration uses player after
        // selectContentPlayer, which may by then name a new backend. The factory builds players
        // with the constructor's config; the argument config goes only to the superclass
        // setSource.
        reset(ResultCallback { _: Void? ->
            selectContentPlayer(description)

            // Re-register listener after replacing the content player
            player.addEventListener(PlayerEventTypes.PLAYING, playingListener)

            super@SwitchingPlayer.setSource(description, config, callback)
        })
    }

}
