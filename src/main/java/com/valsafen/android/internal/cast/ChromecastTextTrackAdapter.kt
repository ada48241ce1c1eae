/*
 * Maps a text track's mode to the Cast receiver. SHOWING selects this track as the active text id
 * through the list's controller, and other modes send nothing. The mode reads SHOWING whenever the
 * receiver lists this track's id as active.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

internal class ChromecastTextTrackAdapter(
        private val textTrackList: ChromecastTextTrackList,
        private val track: MediaTrack,
) : TextTrackImpl.Adapter {

    override fun setMode(mode: TextTrackMode) {
        if (mode == TextTrackMode.SHOWING) {
            textTrackList.getCastClientController().setActiveTextId(track.id)
        }
    }

    override fun getMode(): TextTrackMode {
        return if (textTrackList.getCastClientController().getActiveTrackIds().any { it == track.id }) {
            TextTrackMode.SHOWING
        } else {
            TextTrackMode.DISABLED
        }
    }
}
