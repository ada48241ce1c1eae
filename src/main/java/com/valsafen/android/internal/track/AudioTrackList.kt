package com.valsafen.android.internal.track

import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.player.track.mediatrack.MediaTrack

/**
 * The audio tracks of a player.
 */
open class AudioTrackList : TrackListImpl<MediaTrack>(
    AudioTrackListEventTypes.ADDTRACK,
    AudioTrackListEventTypes.REMOVETRACK,
    AudioTrackListEventTypes.TRACKLISTCHANGE,
)
