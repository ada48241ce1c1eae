package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.player.ReadyState

/**
 * Represents the state of the ContentPlayer.
 */
internal data class PlayerState(
    /** The current playback time. */
    val currentTime: Double,
    /** The duration of the current media. */
    val duration: Double,
    val isEnded: Boolean,
    val error: String?,
    val isMuted: Boolean,
    val isPaused: Boolean,
    val playbackRate: Double,
    val readyState: ReadyState,
    val isSeeking: Boolean,
    val videoWidth: Int,
    val videoHeight: Int,
    val volume: Double,
)
