/*
 * Adapts one Cast media track to the player's media track interface, reading and changing its
 * enabled state through the owning manager's client controller. Quality selection is not supported
 * and is ignored.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

internal class CastTrackAdapter(private val owner: CastTrackManager, private val track: MediaTrack): MediaTrackImpl.Adapter<VideoQuality> {
    override fun setTargetQuality(quality: VideoQuality?) {
        //do nothing
    }

    override fun setTargetQualities(targetQualities: List<VideoQuality>?) {
        //do nothing
    }

    /**
     * A track counts as enabled when its id is among the controller's active track ids.
     */
    override fun isEnabled(): Boolean {
        val ids = owner.clientController.getActiveTrackIds()
        return ids.any { it == track.id }
    }

    /**
     * Disabling does nothing; enabling asks the controller to make this track the active video.
     */
    override fun setEnabled(enabled: Boolean) {
        if (enabled) {
            owner.clientController.setActiveVideoId(track.id)
        }
    }
}
