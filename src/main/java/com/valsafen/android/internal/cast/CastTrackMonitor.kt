/*
 * Keeps the receiver's active audio, video and text tracks in step with the player's track lists.
 * Tracks are matched by language, and by receiver name against player label when a language is
 * shared. loadTracks splits the receiver's MediaInfo tracks by type, hooks listeners onto the
 * player's three track lists and pushes the current selection with sendActiveTracks. The
 * receiver's active ids arrive through updateActiveTrackIds or onMediaStatusUpdated. Once
 * listenForLoadedMetadata has been called, onLoadedMetadata applies those ids to the player once
 * and then removes its handler.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.valsafen.android.api.event.player.LoadedMetadataEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.event.track.texttrack.list.TextTrackListEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.ContentPlayer

internal class CastTrackMonitor(
    private val player: ContentPlayer,
    private val remoteMediaClient: RemoteMediaClient
) {

    /**
     * These three partitions of the receiver's tracks stay empty until loadTracks finds a
     * non-empty track list.
     */
    private var audioTracks: List<MediaTrack> = emptyList()
    private var videoTracks: List<MediaTrack> = emptyList()
    private var textTracks: List<MediaTrack> = emptyList()

    /**
     * Null until the receiver's active ids have been recorded; read by onLoadedMetadata and
     * currentTrackIds.
     */
    private var activeTrackIds: LongArray? = null

    /** The one handler instance, so the handler that was registered is the one removed. */
    private val loadedMetadataHandler = LoadedMetadataHandler(this)

    fun currentTrackIds(): LongArray? = activeTrackIds

    /**
     * Does nothing when there is no media info or the track list is null or empty, so no listeners
     * are added in that case; each call with tracks builds new listener objects.
     */
    fun loadTracks() {
        remoteMediaClient.mediaInfo?.mediaTracks
            ?.let { tracks ->
                if (tracks.isNotEmpty()) {
                    audioTracks = tracks.filter { it.type == MediaTrack.TYPE_AUDIO }
                    videoTracks = tracks.filter { it.type == MediaTrack.TYPE_VIDEO }
                    textTracks = tracks.filter { it.type == MediaTrack.TYPE_TEXT }
                    // set up listeners
                    player.audioTracks.addEventListener(
                        AudioTrackListEventTypes.TRACKLISTCHANGE, AudioTrackEnabledListener(this)
                    )
                    player.videoTracks.addEventListener(
                        VideoTrackListEventTypes.TRACKLISTCHANGE, VideoTrackEnabledListener(this)
                    )
                    player.textTracks.addEventListener(
                        TextTrackListEventTypes.TRACKLISTCHANGE, TextTrackModeListener(this)
                    )
                    sendActiveTracks()
                }
            }
    }

    fun listenForLoadedMetadata() {
        player.addEventListener(PlayerEventTypes.LOADEDMETADATA, loadedMetadataHandler)
    }

    /**
     * Sends ids in audio, video, text order. A kind with no match adds no id, so the array sent
     * can be empty.
     */
    fun sendActiveTracks() {
        // pick the correct active tracks
        val audioTrack = player.audioTracks.firstOrNull { it.isEnabled }
        val videoTrack = player.videoTracks.firstOrNull { it.isEnabled }
        // use showing, or pick first hidden text track when none is showing
        val textTrack = player.textTracks.run {
            // A showing text track wins. Otherwise the first hidden one is used, and if neither
            // exists no text id is sent, not even one of a receiver track without language.
            firstOrNull { it.mode == TextTrackMode.SHOWING } ?: firstOrNull { it.mode == TextTrackMode.HIDDEN }
        }
        // match with available tracks from MediaInfo
        var castAudioTrack: MediaTrack? = audioTracks.filter { it.language == audioTrack?.language }
            .run {
                // One receiver track in that language wins outright; with several, the one whose
                // name equals the player label is used, for example two English tracks named
                // Stereo and Surround and a player label Surround pick Surround.
                when (size) {
                    0 -> null
                    1 -> first()
                    else -> firstOrNull { it.name == audioTrack?.label }
                }
            }
        var castVideoTrack: MediaTrack? = videoTracks.filter { it.language == videoTrack?.language }
            .run {
                when {
                    isEmpty()-> null
                    size == 1 -> first()
                    else -> firstOrNull { it.name == videoTrack?.label }
                }
            }
        // Unlike audio and video, the null check here means no text track is matched when the
        // player has none to send.
        val castTextTrack: MediaTrack? = textTracks.filter { textTrack != null && it.language == textTrack.language }
            .run {
                when {
                    isEmpty()-> null
                    size == 1 -> first()
                    else -> firstOrNull { it.name == textTrack?.label }
                }
            }
        val trackIds = mutableListOf<Long>()
        castAudioTrack?.id?.let { trackIds.add(it) }
        castVideoTrack?.id?.let { trackIds.add(it) }
        castTextTrack?.id?.let { trackIds.add(it) }
        remoteMediaClient.setActiveMediaTracks(trackIds.toLongArray())
    }

    /**
     * Overwrites the stored ids, and null is accepted.
     */
    fun updateActiveTrackIds(ids: LongArray?) {
        this.activeTrackIds = ids
    }

    fun onMediaStatusUpdated(mediaStatus: MediaStatus) {
        // Equal contents, including both null, leave the stored array untouched; otherwise the
        // receiver's array replaces it.
        if (activeTrackIds.contentEquals(mediaStatus.activeTrackIds)) {
            return
        }
        activeTrackIds = mediaStatus.activeTrackIds
    }

    fun onLoadedMetadata(event: LoadedMetadataEvent) {
        // Removing the handler first makes this run once per listenForLoadedMetadata call.
        player.removeEventListener(PlayerEventTypes.LOADEDMETADATA, loadedMetadataHandler)
        // toggle initial tracks
        val activeAudioTrack = audioTracks.firstOrNull { activeTrackIds?.contains(it.id) == true }
        val activeVideoTrack = videoTracks.firstOrNull { activeTrackIds?.contains(it.id) == true }
        val activeTextTrack = textTracks.firstOrNull { activeTrackIds?.contains(it.id) == true }
        // set active audio track for player
        player.audioTracks.filter { it.language == activeAudioTrack?.language }
            .run {
                when {
                    isEmpty()-> null
                    size == 1 -> first()
                    else -> firstOrNull { it.label == activeAudioTrack?.name }
                }
            }?.isEnabled = true
        // set active video track for player
        player.videoTracks.filter { it.language == activeVideoTrack?.language }
            .run {
                when {
                    isEmpty()-> null
                    size == 1 -> first()
                    else -> firstOrNull { it.label == activeVideoTrack?.name }
                }
            }?.isEnabled = true
        // set active text track for player
        player.textTracks.filter { it.language == activeTextTrack?.language }
            .run {
                when {
                    isEmpty()-> null
                    size == 1 -> first()
                    else -> firstOrNull { it.label == activeTextTrack?.name }
                }
            }?.mode = TextTrackMode.SHOWING
    }

    /**
     * Removes the same handler instance that was registered, so a pending metadata sync is
     * cancelled.
     */
    fun stopListening() {
        player.removeEventListener(PlayerEventTypes.LOADEDMETADATA, loadedMetadataHandler)
    }

}
