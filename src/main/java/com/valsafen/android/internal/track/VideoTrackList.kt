/*
 * Fills in TrackListImpl's three events for video tracks under VideoTrackListEventTypes.
 */
package com.valsafen.android.internal.track

import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.mediatrack.MediaTrack

/**
 * The video tracks of a player.
 */
open class VideoTrackList : TrackListImpl<MediaTrack>() {
    override fun addedEvent(track: MediaTrack): TrackListEvent<*, *> =
        MediaTrackAddedEventImpl(VideoTrackListEventTypes.ADDTRACK, track)

    /**
     * Removal uses MediaTrackRemovedEventImpl, the media-track remove event, where AudioTrackList
     * uses the generic TrackRemovedEventImpl.
     */
    override fun removedEvent(track: MediaTrack): TrackListEvent<*, *> =
        MediaTrackRemovedEventImpl(VideoTrackListEventTypes.REMOVETRACK, track)

    override fun changeEvent(track: MediaTrack): TrackListEvent<*, *> =
        VideoTrackListChangeEventImpl(VideoTrackListEventTypes.TRACKLISTCHANGE, track)
}
