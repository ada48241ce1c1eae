package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.source.SourceDescription

class TrackConverter {
    /**
     * Converts the text tracks of the given source description to Chromecast media tracks.
     *
     * @param source The source description to convert.
     * @return The media tracks.
     */
    fun toMediaTracks(source: SourceDescription): List<MediaTrack> {
        // Only text tracks are converted; each gets its list index as id (0, 1, 2...), the ids
        // later matched against active track ids.
        return source.textTracks.mapIndexed { i, track ->
            MediaTrack.Builder(i.toLong(), MediaTrack.TYPE_TEXT)
                    .setContentId(track.src)
                    .setLanguage(track.srclang)
                    .setName(track.label)
                    .build()
        }.toList()
    }
}
