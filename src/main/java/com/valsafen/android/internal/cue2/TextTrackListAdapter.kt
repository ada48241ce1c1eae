/*
 * Mirrors the core engine's text track list into a player TextTrackList. On construction it
 * becomes the bridge's listener and replays the bridge's current tracks through onAddTrack, so
 * tracks that already exist and tracks added later take the same path. Each bridge track gets a
 * TrackAdapter. The adapter builds the TextTrackImpl, replays and follows the bridge's cues, and
 * serves as that track's mode adapter.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.texttrackcontext.TextTrackList

/**
 * Mirrors the core engine's text tracks into the player's list, with their cues. The mode set on
 * a track goes back to the engine.
 */
internal class TextTrackListAdapter(
    private val bridge: TextTrackListBridge,
    private val list: TextTrackList,
) : TextTrackListBridge.EventsListener {
    /**
     * Maps each bridge track to the TextTrackImpl built for it, so a removal finds the track that
     * was added to the list.
     */
    private val tracks = mutableMapOf<TextTrackBridge, TextTrackImpl>()

    init {
        bridge.setEventsListener(this)
        bridge.tracks.forEach { onAddTrack(it) }
    }

    override fun onAddTrack(track: TextTrackBridge) {
        val adapter = TrackAdapter(track)
        tracks[track] = adapter.textTrack
        list.addTrack(adapter.textTrack)
    }

    override fun onRemoveTrack(track: TextTrackBridge) {
        // A bridge track that was never added, or was already removed, finds no entry and is
        // ignored.
        tracks.remove(track)?.let { list.removeTrack(it) }
    }

    private class TrackAdapter(private val bridge: TextTrackBridge) : TextTrackImpl.Adapter, TextTrackBridge.EventsListener {
        /**
         * The ready state is always LOADED. The type is the TextTrackType whose type string equals
         * the bridge's, and NONE when no constant matches.
         */
        val textTrack = TextTrackImpl(
            bridge.id,
            bridge.uid,
            bridge.label,
            bridge.language,
            bridge.kind,
            bridge.inBandMetadataTrackDispatchType,
            TextTrackReadyState.LOADED,
            TextTrackType.values().firstOrNull { it.type == bridge.type } ?: TextTrackType.NONE,
            adapter = this,
        )

        init {
            bridge.setEventsListener(this)
            bridge.cues.forEach { onAddCue(it) }
        }

        /**
         * The bridge keeps the mode as a string, which is uppercased to match the enum constant
         * names; a string with no matching constant makes valueOf throw.
         */
        override fun getMode(): TextTrackMode = TextTrackMode.valueOf(bridge.mode.uppercase())

        override fun setMode(mode: TextTrackMode) {
            // Lowercasing the name is the inverse of getMode. textTrack.change() is called only
            // after the bridge already holds the new mode.
            bridge.mode = mode.name.lowercase()
            textTrack.change()
        }

        override fun onAddCue(cue: TextTrackCueBridge) {
            textTrack.addCue(CueFactory.createCue(cue))
        }

        override fun onRemoveCue(cue: TextTrackCueBridge) {
            // Cues are found by uid rather than by object, because the track holds the cue made by
            // CueFactory, not the bridge cue. An unknown uid does nothing.
            textTrack.findCueByUid(cue.uid)?.let { textTrack.removeCue(it) }
        }
    }
}
