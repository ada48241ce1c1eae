/*
 * Keeps the player's VideoTrackList in step with the core engine's track bridge. It registers as
 * the bridge's listener, copies the tracks already there, then wraps each added track and drops
 * each removed one. The map ties each bridge track to the VideoTrackImpl made for it, so removal
 * finds the same object.
 */
package com.valsafen.android.internal.track.quality

import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.MediaTrackListBridge
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl
import com.valsafen.android.internal.track.VideoTrackList

/**
 * Mirrors the core engine's video tracks into the player's list.
 */
internal class VideoTrackListAdapter(
    private val bridge: MediaTrackListBridge,
    private val list: VideoTrackList,
) : MediaTrackListBridge.EventsListener {
    private val tracks = mutableMapOf<MediaTrackBridge, VideoTrackImpl>()

    init {
        bridge.setEventsListener(this)
        bridge.tracks.forEach { onAddTrack(it) }
    }

    override fun onAddTrack(track: MediaTrackBridge) {
        val videoTrack = VideoTrackAdapter(track).videoTrack
        tracks[track] = videoTrack
        list.addTrack(videoTrack)
    }

    override fun onRemoveTrack(track: MediaTrackBridge) {
        // A bridge track that is not in the map is ignored.
        tracks.remove(track)?.let { list.removeTrack(it) }
    }
}
