package com.valsafen.android.internal.player

import android.view.Surface

import com.valsafen.android.api.Integration
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.core.player.BasicContentPlayer
import com.valsafen.android.internal.track.AudioTrackList
import com.valsafen.android.internal.track.VideoTrackList
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.texttrackcontext.TextTrackList

import com.valsafen.android.api.event.player.PlayerEvent

/**
 * Player contract that also dispatches PlayerEvent to listeners, adding tracks, integrations,
 * rendering target and an invalid state on top of BasicContentPlayer.
 */
internal interface ContentPlayer : BasicContentPlayer, EventDispatcherWithAll<PlayerEvent> {

    /**
     * Width and height are passed with the surface because a Surface does not expose its own size.
     */
    fun setCustomSurface(surface: Surface, width: Int, height: Int)

    fun addIntegration(integration: Integration)

    fun removeIntegration(integration: Integration)

    var renderingTarget: RenderingTarget

    val audioTracks: AudioTrackList

    val videoTracks: VideoTrackList

    val textTracks: TextTrackList

    fun invalidatePlayer(exception: ValsaFenException)

    val isInvalid: Boolean
}
