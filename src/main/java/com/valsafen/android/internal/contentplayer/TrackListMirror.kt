package com.valsafen.android.internal.contentplayer

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.track.TrackListImpl
import trackevent.TrackAddedEvent
import trackevent.TrackRemovedEvent

/**
 * Keeps a wrapper's track list equal to the list of the player it forwards to: the tracks there
 * are added here, later additions and removals follow, and switch events are re-dispatched.
 */
internal class TrackListMirror<T : Track>(private val target: TrackListImpl<T>) {
    private var source: TrackListImpl<T>? = null

    @Suppress("UNCHECKED_CAST")
    private val listener = EventListener<TrackListEvent<*, *>> { event ->
        when (event) {
            is TrackAddedEvent -> target.addTrack(event.track as T)
            is TrackRemovedEvent -> target.removeTrack(event.track as T)
            else -> target.dispatchEventSync(event)
        }
    }

    fun follow(newSource: TrackListImpl<T>) {
        source?.removeAllEventListener(listener)
        source = null
        if (newSource === target) return
        source = newSource
        newSource.forEach { target.addTrack(it) }
        newSource.addAllEventListener(listener)
    }
}
