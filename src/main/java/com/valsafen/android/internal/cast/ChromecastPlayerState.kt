/*
 * Turns Cast receiver status into media events. Callers feed in the player state, idle reason,
 * rate and progress. Each method compares the new value with the last one kept here and dispatches
 * events only on a change. A ready-state move fires every threshold event it crosses upward. reset
 * returns all values to their start silently, except for the ready-state events.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaStatus
import com.valsafen.android.api.player.ReadyState

internal class ChromecastPlayerState(chromecastEventsDispatcher: ChromecastEventsDispatcher){

    private val eventsDispatcher: ChromecastEventsDispatcher

    private var playerState: Int = MediaStatus.PLAYER_STATE_UNKNOWN
    private var idleReason: Int = MediaStatus.IDLE_REASON_NONE

    var playbackRate = 0.0
        private set
    /**
     * -1 means no duration yet, so the first updateProgress with any real duration reports a
     * duration change.
     */
    private var durationMs: Long = -1L

    var readyState: ReadyState = ReadyState.HAVE_NOTHING
        private set
    var isLoading = false
        private set
    var isFinished = false
        private set

    init {
        this.eventsDispatcher = chromecastEventsDispatcher
    }

    fun notifyPlay() {
        eventsDispatcher.onPlay()
    }

    fun startLoading() {
        this.isLoading = true
        eventsDispatcher.onSeeking()
    }

    /**
     * A failed load clears the flag without onSeeked, so the onSeeking from startLoading gets no
     * matching onSeeked.
     */
    fun onLoadFinished(loadSucceeded: Boolean) {
        this.isLoading = false
        if (loadSucceeded) {
            eventsDispatcher.onSeeked()
        }
    }

    fun onLoaded() = onLoadFinished(true)

    fun reset() {
        playerState = MediaStatus.PLAYER_STATE_UNKNOWN
        idleReason = MediaStatus.IDLE_REASON_NONE
        playbackRate = 0.0
        durationMs = -1L
        setReadyState(ReadyState.HAVE_NOTHING)
        isLoading = false
        isFinished = false
    }

    fun setVolume(newVolume: Double) {
        eventsDispatcher.onVolumeChange(newVolume)
    }

    /**
     * Events fire before readyState is updated and are compared against the old value. Going from
     * HAVE_NOTHING to HAVE_ENOUGH_DATA fires the state change, then metadata, data, can-play and
     * can-play-through; any move down fires only the state change.
     */
    fun setReadyState(newState: ReadyState) {
        if (readyState == newState) {
            return
        }
        eventsDispatcher.onReadyStateChange(newState)
        if (readyState < ReadyState.HAVE_METADATA && newState >= ReadyState.HAVE_METADATA) {
            eventsDispatcher.onLoadedMetadata()
        }
        if (readyState < ReadyState.HAVE_CURRENT_DATA && newState >= ReadyState.HAVE_CURRENT_DATA) {
            eventsDispatcher.onLoadedData()
        }
        if (readyState < ReadyState.HAVE_FUTURE_DATA && newState >= ReadyState.HAVE_FUTURE_DATA) {
            eventsDispatcher.onCanPlay()
        }
        if (readyState < ReadyState.HAVE_ENOUGH_DATA && newState >= ReadyState.HAVE_ENOUGH_DATA) {
            eventsDispatcher.onCanPlayThrough()
        }
        this.readyState = newState
    }

    fun updatePlayerState(newPlayerState: Int, newIdleReason: Int) {
        // An unchanged player state is ignored even when the idle reason differs, so IDLE/FINISHED
        // followed by IDLE/ERROR reports nothing.
        if (playerState == newPlayerState) {
            return
        }
        playerState = newPlayerState
        // Leaving idle forgets why it was idle, so a second end or error is reported too.
        if (newPlayerState != MediaStatus.PLAYER_STATE_IDLE) {
            idleReason = MediaStatus.IDLE_REASON_NONE
        }
        when (newPlayerState) {
            MediaStatus.PLAYER_STATE_IDLE -> {
                if (idleReason == newIdleReason) {
                    return
                }
                idleReason = newIdleReason
                // Other idle reasons, such as a cancel, are only recorded, with no event.
                when (newIdleReason) {
                    MediaStatus.IDLE_REASON_ERROR -> {
                        setReadyState(ReadyState.HAVE_NOTHING)
                        eventsDispatcher.onError()
                    }
                    MediaStatus.IDLE_REASON_FINISHED -> {
                        eventsDispatcher.onEnded()
                        // isFinished is set after onEnded, so listeners running inside onEnded
                        // still read false.
                        isFinished = true
                    }
                }
            }
            MediaStatus.PLAYER_STATE_BUFFERING, MediaStatus.PLAYER_STATE_LOADING -> {
                setReadyState(ReadyState.HAVE_METADATA)
                eventsDispatcher.onBufferingStart()
            }
            MediaStatus.PLAYER_STATE_PAUSED -> {
                setReadyState(ReadyState.HAVE_FUTURE_DATA)
                eventsDispatcher.onPause()
            }
            MediaStatus.PLAYER_STATE_PLAYING -> {
                // Playing again after the end clears isFinished.
                isFinished = false
                setReadyState(ReadyState.HAVE_ENOUGH_DATA)
                eventsDispatcher.onPlaying()
            }
        }
    }

    fun setPlaybackRate(newPlaybackRate: Double) {
        if (newPlaybackRate == playbackRate) {
            return
        }
        eventsDispatcher.onPlaybackRateChange(newPlaybackRate)
        playbackRate = newPlaybackRate
    }

    fun updateProgress(newProgressMs: Long, newDurationMs: Long) {
        // Time updates fire on every call; 65000 ms is reported as 65.0 seconds.
        eventsDispatcher.onTimeUpdate(newProgressMs / 1000.0)
        if (durationMs == newDurationMs) {
            return
        }
        eventsDispatcher.onDurationChange(newDurationMs / 1000.0)
        durationMs = newDurationMs
    }

}
