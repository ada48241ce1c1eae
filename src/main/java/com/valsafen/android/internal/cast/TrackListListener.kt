/*
 * Callback for Cast track updates, carrying all tracks and the active track ids.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack

fun interface TrackListListener {
    fun onMediaTracksChanged(tracks: List<MediaTrack>, activeTrackIds: LongArray)
}
