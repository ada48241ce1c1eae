/*
 * Drives media playback on a Cast receiver through the session's RemoteMediaClient. The controller
 * registers itself as the client's callback. Each status update either creates a
 * CastSessionHolder, requests the current status and activates the holder, or releases the holder
 * once the receiver has no media session. loadMedia turns a SourceDescription into MediaInfo and a
 * load request, and the setActive*Id methods send track selections. The registered flag keeps the
 * callback registered at most once across register, detach, attach and release; detach keeps the
 * holder for a later attach, while release drops it.
 */
package com.valsafen.android.internal.cast

import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription
import com.valsafen.android.api.source.metadata.ChromecastMetadataImage
import com.valsafen.android.api.source.metadata.MetadataDescription
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.SimpleDateParser
import org.json.JSONObject

internal class ChromecastPlaybackController : RemoteMediaClient.Callback {

    private val castSession: CastSession

    private val playerState: ChromecastPlayerState

    private val eventListener: CastIntegrationListener

    private val trackListener: TrackListListener

    private val remoteMediaClient: RemoteMediaClient

    /**
     * True while this object is registered as the client's callback; register, detach and release
     * check it so the callback is added or removed only once.
     */
    private var registered: Boolean = false

    /**
     * Exists only while the receiver has a media session or has finished playback; onStatusUpdated
     * creates and drops it, and release clears it.
     */
    var playbackSession: CastSessionHolder? = null
        private set

    /**
     * Ids chosen through the setters below, one per track type. They start null and are never read
     * back from the receiver, so each setter resends the other two as remembered here.
     */
    private var activeAudioId: Long? = null
    private var activeVideoId: Long? = null
    private var activeTextId: Long? = null

    private var trackConverter: TrackConverter = TrackConverter()

    constructor(castSession: CastSession,
                castConfiguration: CastConfiguration,
                playerState: ChromecastPlayerState,
                castEventListener: CastIntegrationListener,
                trackChangeListener: TrackListListener,
                joining: Boolean) : super() {
        this.castSession = castSession
        this.playerState = playerState
        this.eventListener = castEventListener
        this.trackListener = trackChangeListener
        // Requires a session with a remote media client: the !! throws otherwise, before any
        // callback is registered.
        this.remoteMediaClient = castSession.remoteMediaClient!!
        register()
        // onStatusUpdated runs here before any status callback arrives, so a session already
        // playing on the receiver gets a holder at once.
        if (castConfiguration.castStrategy == CastStrategy.AUTO) {
            // update the state immediately
            // this will enable the session
            onStatusUpdated()
        } else {
            // if not joining and a media session is running
            // then stop it
            if (!joining && remoteMediaClient.hasMediaSession()) {
                remoteMediaClient.stop()
            }
        }
    }

    fun pausePlayback() {
        playbackSession?.pause()
    }

    fun getTrackConverter(): TrackConverter {
        return trackConverter
    }

    fun setTrackConverter(trackConverter: TrackConverter) {
        this.trackConverter = trackConverter
    }

    /**
     * Detaches from the Chromecast player.
     */
    fun detach() {
        // detach from the cast framework
        if (registered) {
            // Unlike release, detach keeps playbackSession, so attach can resume the same holder.
            registered = false
            remoteMediaClient.unregisterCallback(this)
        }
        // detach from the playback session
        playbackSession?.detach()
    }

    /**
     * Attaches to the Chromecast player.
     */
    fun attach() {
        // re-attach to the cast framework
        register()
        // re-attach to the playback session
        playbackSession?.attach()
    }

    /**
     * Releases all Chromecast resources.
     */
    fun release() {
        // After release, attach re-registers the callback but has no holder to attach; the next
        // status update with a media session creates a fresh one.
        if (registered) {
            registered = false
            remoteMediaClient.unregisterCallback(this)
        }
        playbackSession?.release()
        playbackSession = null
    }

    override fun onStatusUpdated() {
        // a media session is running, or the player is idle because playback finished
        if (remoteMediaClient.hasMediaSession() || (remoteMediaClient.playerState == MediaStatus.PLAYER_STATE_IDLE && remoteMediaClient.idleReason == MediaStatus.IDLE_REASON_FINISHED)) {
            // The holder is created once per media session; later updates only call activate
            // again. The status request's result goes to a CastSessionLoadCallback for this
            // controller.
            if (playbackSession == null) {
                // create a new playback session
                playbackSession = CastSessionHolder(playerState, castSession, trackListener)
                // retrieve the current status
                val callback = CastSessionLoadCallback(this)
                remoteMediaClient.requestStatus().setResultCallback(callback)
            }
            playbackSession?.activate()
        } else {
            // No media session and no finished idle state (for example, idle after an error) drops
            // the holder.
            playbackSession?.release()
            playbackSession = null
        }
    }

    /**
     * Loads the given source on the Chromecast, or stops playback if there is none.
     *
     * @param sourceDescription the source description.
     * @param duration the duration of the media (in seconds).
     * @param startTime the start time for playback (in seconds).
     * @param playbackRate the initial playback rate.
     */
    fun loadMedia(sourceDescription: SourceDescription?, duration: Double, startTime: Double, playbackRate: Double) {
        // A null source stops the receiver's current media instead of loading anything.
        if (sourceDescription == null) {
            remoteMediaClient.stop()
        } else {

            // extract the media metadata
            val metadata: MediaMetadata
            val media: MetadataDescription? = sourceDescription.getMetadata()
            // Typed Cast metadata fills the standard keys with only its non-null fields, and the
            // poster is added as the first image, before the listed images.
            if (media is ChromecastMetadataDescription) {
                val mediaMetadata: ChromecastMetadataDescription = media
                metadata = MediaMetadata(mediaMetadata.getType().nativeType)
                val date: String? = mediaMetadata.getReleaseDate()
                if (date != null) {
                    metadata.putDate("com.google.android.gms.cast.metadata.RELEASE_DATE", SimpleDateParser.parseSimpleDateStringToCalendar(date))
                }
                val title: String? = mediaMetadata.getTitle()
                if (title != null) {
                    metadata.putString("com.google.android.gms.cast.metadata.TITLE", title)
                }
                val subtitle: String? = mediaMetadata.getSubtitle()
                if (subtitle != null) {
                    metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", subtitle)
                }
                val poster: String? = sourceDescription.getPoster()
                if (poster != null) {
                    val posterUri = Uri.parse(poster)
                    metadata.addImage(WebImage(posterUri))
                }
                val images: List<ChromecastMetadataImage>? = mediaMetadata.getImages()
                if (images != null) {
                    for (image in images) {
                        val imageUri = Uri.parse(image.src)
                        // A missing image size goes out as 0, e.g. width 1280 with no height is
                        // added as 1280 by 0.
                        val imageWidth = if (image.width != null) image.width else 0
                        val imageHeight = if (image.height != null) image.height else 0
                        metadata.addImage(WebImage(imageUri, imageWidth, imageHeight))
                    }
                }
            } else {
                // Other metadata uses the generic type. Each non-null entry of its data map is
                // stored as a string under its own key, e.g. rating=5 becomes "5"; with no
                // metadata only the poster is added.
                metadata = MediaMetadata()
                val poster: String? = sourceDescription.getPoster()
                if (poster != null) {
                    val posterUri = Uri.parse(poster)
                    metadata.addImage(WebImage(posterUri))
                }
                val mediaProperties = sourceDescription.getMetadata()?.data
                if (mediaProperties != null) {
                    val filteredProperties = mediaProperties.filter { it.value != null }

                    for ((key, value) in filteredProperties) {
                        metadata.putString(key, value.toString())
                    }
                }
            }

            // Only the first source is sent, so the list must be non-empty and that entry a
            // TypedSource, or this line throws. Below, its src and MIME type build the MediaInfo.
            // Duration and start time go from seconds to milliseconds (12.5 → 12500; a NaN
            // duration → 0). A rate outside 0.5–2, or NaN, becomes 1.0 (3.0 → 1.0). Autoplay is
            // on, the serialized source description is sent as custom data, and the load result
            // goes to a MediaLoadResultCallback.
            val source: TypedSource = sourceDescription.getSources()[0] as TypedSource

            // extract the tracks
            val tracks: List<MediaTrack> = trackConverter.toMediaTracks(sourceDescription)

            // create the media info
            val mediaInfo: MediaInfo = MediaInfo.Builder(source.src)
                    .setContentType(if (source.getType() != null) source.getType().mimeType else null)
                    // A live source (infinite duration) goes out as live, with the receiver's -1 duration.
                    .setStreamType(if (duration.isInfinite()) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
                    .setMetadata(metadata)
                    .setMediaTracks(tracks)
                    .setStreamDuration(if (duration.isInfinite()) -1L else (duration * 1000).toLong())
                    .build()

            // validate the rate
            val validRate = if (0.5 <= playbackRate && playbackRate <= 2) playbackRate else 1.0

            // create the media load options
            val loadRequest = MediaLoadRequestData.Builder()
                    .setAutoplay(true)
                    .setCurrentTime((startTime * 1000).toLong())
                    .setCustomData(JSONObject().put("sourceDescription", JSONObject(ValsaFenSerializer.toJson(sourceDescription))))
                    .setMediaInfo(mediaInfo)
                    .setPlaybackRate(validRate)
                    .build()

            // load the new media
            remoteMediaClient.load(loadRequest).setResultCallback(MediaLoadResultCallback(this))
        }
    }

    /**
     * Idempotent: a second call while registered does nothing, so attach after the constructor
     * does not register twice.
     */
    fun register() {
        if (!registered) {
            registered = true
            remoteMediaClient.registerCallback(this)
        }
    }

    /**
     * Reads the receiver's current status, not the ids remembered by the setters, and returns an
     * empty list when there is no client, no status or no active id array.
     */
    fun getActiveTrackIds(): List<Long> {
        return castSession.remoteMediaClient?.mediaStatus?.activeTrackIds?.toList() ?: emptyList()
    }

    /**
     * Each setter sends every remembered id, so choosing audio 2 after text 7 sends [2, 7] and
     * keeps the text track on. Without a remote client nothing is sent, but the id is still
     * remembered.
     */
    fun setActiveAudioId(id: Long) {
        activeAudioId = id
        // send track change
        castSession.remoteMediaClient?.setActiveMediaTracks(listOfNotNull(activeAudioId, activeVideoId, activeTextId).toLongArray())
    }

    fun setActiveVideoId(id: Long) {
        activeVideoId = id
        // send track change
        castSession.remoteMediaClient?.setActiveMediaTracks(listOfNotNull(activeAudioId, activeVideoId, activeTextId).toLongArray())
    }

    fun setActiveTextId(id: Long) {
        activeTextId = id
        // send track change
        castSession.remoteMediaClient?.setActiveMediaTracks(listOfNotNull(activeAudioId, activeVideoId, activeTextId).toLongArray())
    }

    companion object {
        @JvmStatic
        fun getEventListener(controller: ChromecastPlaybackController): CastIntegrationListener {
            return controller.eventListener
        }

        @JvmStatic
        fun getPlayerState(controller: ChromecastPlaybackController): ChromecastPlayerState {
            return controller.playerState
        }
    }
}
