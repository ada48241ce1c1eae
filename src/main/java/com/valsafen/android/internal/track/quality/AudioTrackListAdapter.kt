/*
 * Keeps the player's AudioTrackList in step with the core engine's track bridge. It registers as
 * the bridge's listener, copies the tracks already there, then wraps each added track and drops
 * each removed one. The map ties each bridge track to the AudioTrackImpl made for it, so removal
 * finds the same object.
 */
package com.valsafen.android.internal.track.quality

import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.MediaTrackListBridge
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl
import com.valsafen.android.internal.track.AudioTrackList

/**
 * Mirrors the core engine's audio tracks into the player's list.
 */
internal class AudioTrackListAdapter(
    private val bridge: MediaTrackListBridge,
    private val list: AudioTrackList,
) : MediaTrackListBridge.EventsListener {
    private val tracks = mutableMapOf<MediaTrackBridge, AudioTrackImpl>()

    init {
        bridge.setEventsListener(this)
        bridge.tracks.forEach { onAddTrack(it) }
    }

    override fun onAddTrack(track: MediaTrackBridge) {
        val audioTrack = AudioTrackAdapter(track).audioTrack
        tracks[track] = audioTrack
        list.addTrack(audioTrack)
    }

    override fun onRemoveTrack(track: MediaTrackBridge) {
        // A bridge track that is not in the map is ignored.
        tracks.remove(track)?.let { list.removeTrack(it) }
    }
}
