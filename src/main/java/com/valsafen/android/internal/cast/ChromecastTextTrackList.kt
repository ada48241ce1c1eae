/*
 * Mirrors the receiver's text tracks as player text tracks. The constructor subscribes to the
 * controller's track updates. Each update adds a TextTrackImpl for every text MediaTrack whose id,
 * as a string, is not yet listed, then reports a change of active text track through
 * trackListChange. New tracks start LOADED with type NONE, carry the Cast content id, and get a
 * ChromecastTextTrackAdapter pointing back at this list.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.cast.ChromecastTrackUtils.nextId
import com.valsafen.android.internal.cast.ChromecastTrackUtils.toTextTrackKind
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.texttrackcontext.TextTrackList

internal class ChromecastTextTrackList : TextTrackList {

    private val castClientController: CastClientController

    /**
     * Last active text id seen; null until an update names one, and unchanged by updates that name
     * none.
     */
    private var activeTrackId: Long? = null

    constructor(castClientController: CastClientController) : super() {
        this.castClientController = castClientController
        castClientController.addTrackListener(this::onTextTracksUpdated)
    }

    fun getCastClientController(): CastClientController {
        return castClientController
    }

    fun onTextTracksUpdated(mediaTracks: List<MediaTrack>, activeTrackIds: LongArray) {
        val textTracks = mediaTracks.filter { it.type == MediaTrack.TYPE_TEXT }
        for (track in textTracks) {
            if (!this.any { it.getId() == track.id.toString() }) {
                val kind = toTextTrackKind(track.subtype)
                val newTrack = TextTrackImpl(
                        track.id.toString(),
                        nextId(),
                        track.name, // the label
                        track.language, // the language
                        kind?.toString(),
                        null,
                        TextTrackReadyState.LOADED,
                        TextTrackType.NONE,
                        track.contentId,
                        false,
                        ChromecastTextTrackAdapter(this, track)
                )
                addTrack(newTrack)
            }
        }
        val newActiveTrackId = textTracks.find { activeTrackIds.contains(it.id) }?.id
        // Fires once per change, e.g. active ids [3] sent twice fire once. The lookup below finds
        // the track because the loop above added any that were missing.
        if (newActiveTrackId != null && newActiveTrackId != activeTrackId) {
            activeTrackId = newActiveTrackId
            // Find the new active track and report the change
            val track = this.first { it.getId() == newActiveTrackId.toString() }
            trackListChange(track)
        }
    }

}
