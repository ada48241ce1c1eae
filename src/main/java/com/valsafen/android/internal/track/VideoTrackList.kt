package com.valsafen.android.internal.track

import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.player.track.mediatrack.MediaTrack

/**
 * The video tracks of a player.
 */
open class VideoTrackList : TrackListImpl<MediaTrack>(
    VideoTrackListEventTypes.ADDTRACK,
    VideoTrackListEventTypes.REMOVETRACK,
    VideoTrackListEventTypes.TRACKLISTCHANGE,
)
