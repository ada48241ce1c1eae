package com.valsafen.android.internal.router

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.util.ResultCallback

/**
 * The player side of casting: what plays locally, and the switch of playback to the cast player
 * and back to the content.
 */
interface ChromecastRouter {
    fun getSource(): SourceDescription?
    fun getDuration(): Double
    fun getCurrentTime(): Double
    fun getPlaybackRate(): Double
    fun switchToChromecastPlayer(chromecastPlayer: ContentPlayer, callback: ResultCallback<Void>)
    fun switchToContent(sourceDescription: SourceDescription?, callback: ResultCallback<Void>)
}
