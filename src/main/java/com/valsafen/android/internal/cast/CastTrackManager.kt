/*
 * Keeps a video track list in step with the Cast client's tracks. The listener registered at
 * construction passes every track update to syncTracks. syncTracks adds unseen video tracks, each
 * backed by a CastTrackAdapter, and reports a change when the active video track differs from the
 * last one seen. Tracks are matched by the Cast track id as a string, and none are removed here.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.internal.track.VideoTrackList
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl

internal class CastTrackManager(val clientController: CastClientController): VideoTrackList() {
    private var activeTrackId: Long? = null

    init {
        clientController.addTrackListener(TrackListListener { tracks, activeTrackIds -> syncTracks(tracks, activeTrackIds) })
    }

    private fun syncTracks(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray) {
        val tracks = mediaTracks.filter { it.type == MediaTrack.TYPE_VIDEO }
        for (track in tracks) {
            // A track whose string id is already listed is skipped, so repeated updates add no
            // duplicates.
            if (this.any {it.id == track.id.toString()}) {
                continue
            }

            val videoKind = ChromecastTrackUtils.toTextTrackKind(track.subtype)
            val videoTrack = VideoTrackImpl(track.id.toString(), ChromecastTrackUtils.nextId(), track.name, track.language, videoKind?.toString(), adapter = CastTrackAdapter(this, track))
            addTrack(videoTrack)
        }

        // For example, video ids [3, 5] with active ids [5, 9] give 5. With no active video track
        // the result is null and nothing changes.
        val activeTrack = tracks.firstOrNull {activeTrackIds.contains(it.id)}?.id
        if (activeTrackId != activeTrack && activeTrack != null) {
            activeTrackId = activeTrack
            // This lookup finds the track because every video track in this update was added
            // above.
            val theoTrack = this.first {it.id == activeTrack.toString()}
            trackListChange(theoTrack)
        }
    }
}
