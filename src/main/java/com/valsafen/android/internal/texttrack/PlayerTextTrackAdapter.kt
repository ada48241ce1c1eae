package com.valsafen.android.internal.texttrack

import android.media.MediaPlayer
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

/**
 * A text track inside a progressive file, as MediaPlayer lists it. MediaPlayer renders its cues;
 * showing the track selects it there and disabling it deselects it.
 */
internal class PlayerTextTrackAdapter(
    private val mediaPlayer: MediaPlayer,
    private val index: Int,
    trackInfo: MediaPlayer.TrackInfo,
) : BaseTextTrackAdapter(), TextTrackImpl.Adapter {
    private var mode: TextTrackMode = TextTrackMode.DISABLED

    override val textTrack: TextTrackImpl = TextTrackImpl(
        index.toString(),
        language = trackInfo.language,
        kind = "subtitles",
        readyState = TextTrackReadyState.LOADED,
        adapter = this,
    )

    override fun getMode(): TextTrackMode = mode

    override fun setMode(mode: TextTrackMode) {
        if (this.mode == mode) return
        this.mode = mode
        try {
            if (mode == TextTrackMode.DISABLED) mediaPlayer.deselectTrack(index) else mediaPlayer.selectTrack(index)
        } catch (e: RuntimeException) {
            // MediaPlayer refuses track changes in some states; the mode is kept.
        }
        textTrack.change()
    }

    override fun destroy() {
        setMode(TextTrackMode.DISABLED)
    }
}
