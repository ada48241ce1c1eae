package com.valsafen.android.internal.mediatrackadapter

import android.media.MediaPlayer
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl

/**
 * A audio track of a progressive source, as MediaPlayer lists it. It has no qualities to choose
 * from; enabling it selects it in MediaPlayer.
 */
internal class AudioTrackAdapter(
    private val proxy: MediaPlayerProxy,
    private val index: Int,
    trackInfo: MediaPlayer.TrackInfo,
) : MediaTrackImpl.Adapter<AudioQuality> {
    val audioTrack: AudioTrackImpl = AudioTrackImpl(
        index.toString(),
        index,
        "",
        trackInfo.language,
        "main",
        adapter = this,
    )

    override fun isEnabled(): Boolean =
        proxy.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) == index

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            proxy.selectTrack(index)
        }
    }

    override fun setTargetQuality(quality: AudioQuality?) {}

    override fun setTargetQualities(qualities: List<AudioQuality>?) {}
}
