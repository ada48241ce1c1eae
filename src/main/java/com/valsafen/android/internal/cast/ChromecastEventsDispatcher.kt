/*
 * One method per player event. The methods that take an argument receive the new value, so
 * implementers need not read it back from the receiver.
 */
package com.valsafen.android.internal.cast

import com.valsafen.android.api.player.ReadyState

/**
 * Turns the receiver's playback state, as ChromecastPlayerState follows it, into player events.
 */
internal interface ChromecastEventsDispatcher {
    fun onError()
    fun onLoadedData()
    fun onCanPlay()
    fun onCanPlayThrough()
    fun onPlay()
    fun onPlaying()
    fun onPause()
    fun onReadyStateChange(newReadyState: ReadyState)
    fun onDurationChange(newDuration: Double)
    fun onBufferingStart()
    fun onSeeking()
    fun onSeeked()
    fun onEnded()
    fun onVolumeChange(volume: Double)
    fun onLoadedMetadata()
    fun onPlaybackRateChange(newPlaybackRate: Double)
    fun onTimeUpdate(newProgress: Double)
}
