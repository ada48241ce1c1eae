package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.internal.player.ContentPlayer

/**
 * Keeps the scheduled IMA ad tags by content offset and asks the listener for each tag once the
 * content reaches its offset ("end" tags when the content ends). A requested break stays due at
 * its offset until the player plays again, be it the ad or the content.
 */
internal class ImaAdScheduler(var player: ContentPlayer, private val listener: Listener) {

    interface Listener {
        fun requestAdsFromTag(adSource: String)
    }

    private inner class ScheduledBreak(val timeOffset: String?, val tag: String) {
        /** Resolved when read, so a share of the duration is placed once the duration is known. */
        val offset: Double get() = resolveOffset(timeOffset)
        var requested = false
        var started = false
    }

    private val breaks = mutableListOf<ScheduledBreak>()

    /** Breaks at an offset before this content position are no longer played at it. */
    val adBreakLimit: Double get() = player.currentTime

    private val timeUpdateListener = EventListener<TimeUpdateEvent> { requestDueBreaks(player.currentTime) }
    private val endedListener = EventListener<EndedEvent> { requestDueBreaks(Double.POSITIVE_INFINITY) }
    private val playingListener = EventListener<PlayingEvent> { breaks.forEach { if (it.requested) it.started = true } }

    init {
        addListeners()
    }

    fun setContentPlayer(contentPlayer: ContentPlayer) {
        removeListeners()
        player = contentPlayer
        addListeners()
    }

    fun isAdBreakAt(time: Double): Boolean = breaks.any { it.requested && !it.started && it.offset <= time }

    /**
     * "start" or none is 0, "end" is after the content, "NN%" a share of the duration (NaN, never
     * due, while the duration is unknown), else seconds or hh:mm:ss(.mmm).
     */
    fun resolveOffset(timeOffset: String?): Double {
        val offset = timeOffset?.trim()?.lowercase()
        return when {
            offset.isNullOrEmpty() || offset == "start" -> 0.0
            offset == "end" -> Double.POSITIVE_INFINITY
            offset.endsWith("%") -> if (player.duration > 0) player.duration * offset.removeSuffix("%").toDouble() / 100 else Double.NaN
            else -> offset.split(":").fold(0.0) { seconds, part -> seconds * 60 + part.toDouble() }
        }
    }

    fun addAdBreak(timeOffset: String?, adSource: String) {
        breaks += ScheduledBreak(timeOffset, adSource)
        requestDueBreaks(player.currentTime)
    }

    fun release() {
        removeListeners()
        breaks.clear()
    }

    private fun requestDueBreaks(time: Double) {
        breaks.filter { !it.requested && it.offset <= time }.forEach {
            it.requested = true
            listener.requestAdsFromTag(it.tag)
        }
    }

    private fun addListeners() {
        player.addEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
        player.addEventListener(PlayerEventTypes.ENDED, endedListener)
        player.addEventListener(PlayerEventTypes.PLAYING, playingListener)
    }

    private fun removeListeners() {
        player.removeEventListener(PlayerEventTypes.TIMEUPDATE, timeUpdateListener)
        player.removeEventListener(PlayerEventTypes.ENDED, endedListener)
        player.removeEventListener(PlayerEventTypes.PLAYING, playingListener)
    }
}
