/*
 * Presents one TextTrackList that mirrors whichever source list is current. Attaching copies the
 * source's tracks in and subscribes to its events; detaching unsubscribes and removes those
 * tracks. Setting currentContext detaches the old list before attaching the new one, and destroy
 * detaches and clears all listeners.
 */
package com.valsafen.android.internal.texttrackcontext

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import trackevent.TrackAddedEvent
import trackevent.TrackRemovedEvent

internal class TextTrackContextSwitcher(context: TextTrackList) : TextTrackList() {
    /**
     * Add and remove events update this list's own tracks; other events are re-dispatched
     * synchronously to this list's listeners.
     */
    private val forwardEvents = EventListener<TrackListEvent<*, *>> { event ->
        when (event) {
            is TrackAddedEvent -> addTrack(event.track as TextTrack)
            is TrackRemovedEvent -> removeTrack(event.track as TextTrack)
            else -> dispatchEventSync(event)
        }
    }
    var currentContext: TextTrackList = context
        set(newContext) {
            if (newContext === field) {
                return
            }
            detachContext(field)
            field = newContext
            attachContext(newContext)
        }

    init {
        attachContext(context)
    }

    fun attachContext(context: TextTrackList) {
        // Tracks that are showing are captured first; after subscribing, each one calls change(),
        // so listeners see their showing state again.
        val previouslyEnabled = context.filter { it.mode == TextTrackMode.SHOWING }
        for (t in context) {
            addTrack(t)
        }

        context.addAllEventListener(forwardEvents)
        for (t in previouslyEnabled) {
            // signal a change for tracks that were showing
            (t as TextTrackImpl).change()
        }
    }

    fun detachContext(context: TextTrackList) {
        context.removeAllEventListener(forwardEvents)
        for (t in context) {
            removeTrack(t)
        }
    }

    fun destroy() {
        detachContext(currentContext)
        removeAllEventListeners()
    }
}
