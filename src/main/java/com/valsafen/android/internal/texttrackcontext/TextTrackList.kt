package com.valsafen.android.internal.texttrackcontext

import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.internal.track.TrackListImpl

/**
 * The text tracks of a player.
 */
open class TextTrackList : TrackListImpl<TextTrack>(
    TextTrackListEventTypes.ADDTRACK,
    TextTrackListEventTypes.REMOVETRACK,
    TextTrackListEventTypes.TRACKLISTCHANGE,
)
