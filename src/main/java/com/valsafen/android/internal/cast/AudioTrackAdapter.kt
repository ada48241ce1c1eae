/*
 * Connects one Cast audio track to the player's media-track API. Its enabled state is read from
 * the receiver's current active track ids. Enabling it sends this track's id as the active audio
 * id through the owning list's controller.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

internal class AudioTrackAdapter(
        private val trackList: ChromecastAudioTrackList,
        private val track: MediaTrack,
) : MediaTrackImpl.Adapter<AudioQuality> {

    override fun isEnabled(): Boolean {
        return trackList.getCastClientController().getActiveTrackIds().any { it == track.id }
    }

    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            trackList.getCastClientController().setActiveAudioId(track.id)
        }
    }

    override fun setTargetQualities(targetQualities: List<AudioQuality>?) {}

    override fun setTargetQuality(quality: AudioQuality?) {}

}
