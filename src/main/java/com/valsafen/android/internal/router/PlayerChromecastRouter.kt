package com.valsafen.android.internal.router

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.contentplayer.BaseIntegration
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback

/**
 * Switches the player between its content and the cast player: the player's calls and events go
 * to whichever it forwards to. Going back, the content takes the source handed back (set through
 * the player, so its licence check runs) and resumes where the receiver was.
 */
internal class PlayerChromecastRouter(
    private val player: BaseIntegration,
    private val setSource: (SourceDescription?) -> Unit,
) : ChromecastRouter {
    /** The content player, kept while the cast player stands in for it. */
    private var content: ContentPlayer? = null

    override fun getSource(): SourceDescription? = player.source

    override fun getDuration(): Double = player.duration

    override fun getCurrentTime(): Double = player.currentTime

    override fun getPlaybackRate(): Double = player.playbackRate

    override fun switchToChromecastPlayer(chromecastPlayer: ContentPlayer, callback: ResultCallback<Void>) {
        val local = content ?: player.contentPlayer().also { content = it }
        local.pause()
        player.swapPlayer(chromecastPlayer)
        callback.onResult(null)
    }

    override fun switchToContent(sourceDescription: SourceDescription?, callback: ResultCallback<Void>) {
        val local = content
        if (local != null) {
            val castTime = player.currentTime
            content = null
            player.swapPlayer(local)
            if (sourceDescription != null) {
                setSource(sourceDescription)
                player.currentTime = castTime
            }
        }
        callback.onResult(null)
    }
}
