/*
 * Fills in the three events TrackListImpl dispatches for text tracks: adding, removing and
 * switching a track each make an event under this list's own TextTrackListEventTypes type.
 */
package com.valsafen.android.internal.texttrackcontext

import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.internal.track.TextTrackListChangeEventImpl
import com.valsafen.android.internal.track.TrackAddedEventImpl
import com.valsafen.android.internal.track.TrackListImpl
import com.valsafen.android.internal.track.TrackRemovedEventImpl

/**
 * The text tracks of a player.
 */
open class TextTrackList : TrackListImpl<TextTrack>() {
    override fun addedEvent(track: TextTrack): TrackListEvent<*, *> =
        TrackAddedEventImpl(TextTrackListEventTypes.ADDTRACK, track)

    override fun removedEvent(track: TextTrack): TrackListEvent<*, *> =
        TrackRemovedEventImpl(TextTrackListEventTypes.REMOVETRACK, track)

    /**
     * The change event carries the track that was switched; TrackListImpl.trackListChange sends it
     * synchronously to the listeners.
     */
    override fun changeEvent(track: TextTrack): TrackListEvent<*, *> =
        TextTrackListChangeEventImpl(TextTrackListEventTypes.TRACKLISTCHANGE, track)
}
