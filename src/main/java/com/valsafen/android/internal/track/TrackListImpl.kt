package com.valsafen.android.internal.track

import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import iterable.IndexedIterable
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list of tracks that tells its listeners when a track is added, removed or switched. Each kind
 * of list makes the events of its kind.
 */
abstract class TrackListImpl<T : Track> : EventDispatcher<TrackListEvent<*, *>>(), IndexedIterable<T> {
    private val tracks = CopyOnWriteArrayList<T>()

    internal abstract fun addedEvent(track: T): TrackListEvent<*, *>

    internal abstract fun removedEvent(track: T): TrackListEvent<*, *>

    internal abstract fun changeEvent(track: T): TrackListEvent<*, *>

    /**
     * A track already in the list is not added again.
     */
    open fun addTrack(track: T) {
        if (tracks.addIfAbsent(track)) {
            dispatchEventSync(addedEvent(track))
        }
    }

    open fun removeTrack(track: T) {
        if (tracks.remove(track)) {
            dispatchEventSync(removedEvent(track))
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
        dispatchEventSync(changeEvent(track))
    }

    override fun getItem(index: Int): T = tracks[index]

    override fun length(): Int = tracks.size

    override fun iterator(): MutableIterator<T> = tracks.iterator()
}
