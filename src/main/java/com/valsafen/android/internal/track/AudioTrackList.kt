/*
 * Fills in TrackListImpl's three events for audio tracks under AudioTrackListEventTypes.
 */
package com.valsafen.android.internal.track

import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack

/**
 * The audio tracks of a player.
 */
open class AudioTrackList : TrackListImpl<MediaTrack>() {
    /**
     * The added event is the media-track one, which VideoTrackList also uses; removal uses the
     * generic TrackRemovedEventImpl, unlike VideoTrackList.
     */
    override fun addedEvent(track: MediaTrack): TrackListEvent<*, *> =
        MediaTrackAddedEventImpl(AudioTrackListEventTypes.ADDTRACK, track)

    override fun removedEvent(track: MediaTrack): TrackListEvent<*, *> =
        TrackRemovedEventImpl(AudioTrackListEventTypes.REMOVETRACK, track)

    override fun changeEvent(track: MediaTrack): TrackListEvent<*, *> =
        AudioTrackListChangeEventImpl(AudioTrackListEventTypes.TRACKLISTCHANGE, track)
}
