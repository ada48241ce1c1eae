package com.valsafen.android.internal.track

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import iterable.IndexedIterable
import java.util.concurrent.CopyOnWriteArrayList
import trackevent.TrackAddedEvent
import trackevent.TrackListChangeEvent
import trackevent.TrackRemovedEvent

/**
 * A list of tracks that tells its listeners when a track is added, removed or switched.
 */
open class TrackListImpl<T : Track>(
    private val addTrackType: EventType<*>,
    private val removeTrackType: EventType<*>,
    private val changeType: EventType<*>,
) : EventDispatcher<TrackListEvent<*, *>>(), IndexedIterable<T> {
    private val tracks = CopyOnWriteArrayList<T>()

    /**
     * A track already in the list is not added again.
     */
    open fun addTrack(track: T) {
        if (tracks.addIfAbsent(track)) {
            dispatchEventSync(TrackAddedEvent(addTrackType, track))
        }
    }

    open fun removeTrack(track: T) {
        if (tracks.remove(track)) {
            dispatchEventSync(TrackRemovedEvent(removeTrackType, track))
        }
    }

    /**
     * Removes every track, each with its event.
     */
    fun clear() {
        for (track in tracks) {
            removeTrack(track)
        }
    }

    /**
     * Tells listeners that the track was switched on or off.
     */
    fun trackListChange(track: T) {
        dispatchEventSync(TrackListChangeEvent(changeType, track))
    }

    override fun getItem(index: Int): T = tracks[index]

    override fun length(): Int = tracks.size

    override fun iterator(): MutableIterator<T> = tracks.iterator()
}
