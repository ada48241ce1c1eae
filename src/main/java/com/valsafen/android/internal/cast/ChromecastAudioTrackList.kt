/*
 * Mirrors the receiver's audio tracks as player audio tracks. The constructor subscribes to the
 * controller's track updates. Each update adds an AudioTrackImpl for every audio MediaTrack whose
 * id, as a string, is not yet listed, and each new track gets an AudioTrackAdapter that points
 * back at this list. A change of active audio track is then reported through trackListChange.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.internal.track.AudioTrackList
import com.valsafen.android.internal.cast.ChromecastTrackUtils.nextId
import com.valsafen.android.internal.cast.ChromecastTrackUtils.toTextTrackKind
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl

/**
 * Keeps the [AudioTrackImpl]s for the Chromecast.
 */
internal class ChromecastAudioTrackList : AudioTrackList {

    private val castClientController: CastClientController

    /**
     * Last active audio id seen from the receiver; null until an update names one, and kept as is
     * by updates that name none.
     */
    private var activeTrackId: Long? = null

    constructor(castClientController: CastClientController) : super() {
        this.castClientController = castClientController
        castClientController.addTrackListener(this::onMediaTracksUpdated)
    }

    fun getCastClientController(): CastClientController {
        return castClientController
    }

    fun onMediaTracksUpdated(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray) {
        val audioTracks = mediaTracks.filter { it.type == MediaTrack.TYPE_AUDIO }
        for (track in audioTracks) {
            if (!this.any { it.getId() == track.id.toString() }) {
                val kind = toTextTrackKind(track.subtype)
                val newTrack = AudioTrackImpl(
                        track.id.toString(),
                        nextId(),
                        track.name, // the label
                        track.language, // the language
                        kind?.toString(),
                        adapter = AudioTrackAdapter(this, track)
                )
                addTrack(newTrack)
            }
        }
        val newActiveTrackId = audioTracks.find { activeTrackIds.contains(it.id) }?.id
        // Reports only on change: updates with active ids [5] and then [5] again fire once. The
        // first{} lookup below cannot miss, since the loop above added every filtered track that
        // was missing.
        if (newActiveTrackId != null && newActiveTrackId != activeTrackId) {
            activeTrackId = newActiveTrackId
            // Find the new active track and report the change
            val track = this.first { it.getId() == newActiveTrackId.toString() }
            trackListChange(track)
        }
    }

}
