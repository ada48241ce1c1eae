package com.valsafen.android.internal.cast

import android.net.Uri
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.media.i_2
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

/**
 * Bridges this player's API and the cast session's client; it is passed to that client as its
 * listener and owns at most one CastSessionHolder.
 */
internal class ChromecastPlaybackController : i_2.a_2 {

    private val castSession: q7.e_2

    private val playerState: ChromecastPlayerState

    private val eventListener: CastIntegrationListener

    private val trackListener: TrackListListener

    private val remoteMediaClient: i_2

    private var registered: Boolean = false

    var playbackSession: CastSessionHolder? = null
        private set

    private var activeAudioId: Long? = null
    private var activeVideoId: Long? = null
    private var activeTextId: Long? = null

    private var trackConverter: TrackConverter = TrackConverter()

    constructor(castSession: q7.e_2,
                castConfiguration: CastConfiguration,
                playerState: ChromecastPlayerState,
                castEventListener: CastIntegrationListener,
                trackChangeListener: TrackListListener,
                joining: Boolean) : super() {
        this.castSession = castSession
        this.playerState = playerState
        this.eventListener = castEventListener
        this.trackListener = trackChangeListener
        // Throws on construction if the session returns no client, so every later use can rely on
        // it.
        this.remoteMediaClient = castSession.v()!!
        // Registering first means later status updates reach this controller even when the branch
        // below creates no session.
        register()
        // With AUTO, a remote session that is already running is picked up now rather than on the
        // next status update.
        if (castConfiguration.castStrategy == CastStrategy.AUTO) {
            // update the state immediately
            // this will enable the session
            onStatusUpdated()
        } else {
            // if not joining and a media session is running
            // then stop it
            if (!joining && remoteMediaClient.p()) {
                remoteMediaClient.T()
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
            // The flag is cleared before unregistering so a repeated detach or release never
            // unregisters twice.
            registered = false
            remoteMediaClient.W(this)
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
        if (registered) {
            registered = false
            remoteMediaClient.W(this)
        }
        // After release the session is gone, and a later status update must build a new one.
        playbackSession?.release()
        playbackSession = null
    }

    override fun onStatusUpdated() {
        // a media session is running, or the player is idle because playback finished
        if (remoteMediaClient.p() || (remoteMediaClient.n() == 1 && remoteMediaClient.i() == 1)) {
            // A session is created once and reused across updates; the initial status is requested
            // only on creation.
            if (playbackSession == null) {
                // create a new playback session
                playbackSession = CastSessionHolder(playerState, castSession, trackListener)
                // retrieve the current status
                val callback = CastSessionLoadCallback(this)
                remoteMediaClient.I().f(callback)
            }
            playbackSession?.activate()
        } else {
            // Any other status drops the session, so the next qualifying update starts with fresh
            // state.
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
        if (sourceDescription == null) {
            remoteMediaClient.T()
        } else {

            // extract the media metadata
            val metadata: p7.h_2
            val media: MetadataDescription? = sourceDescription.getMetadata()
            // Chromecast metadata maps its type and fields to well-known keys; any other metadata
            // is copied entry by entry as strings.
            if (media is ChromecastMetadataDescription) {
                val mediaMetadata: ChromecastMetadataDescription = media as ChromecastMetadataDescription
                metadata = p7.h_2(mediaMetadata.getType().nativeType)
                val date: String? = mediaMetadata.getReleaseDate()
                if (date != null) {
                    metadata.Y("com.google.android.gms.cast.metadata.RELEASE_DATE", SimpleDateParser.parseSimpleDateStringToCalendar(date))
                }
                val title: String? = mediaMetadata.getTitle()
                if (title != null) {
                    metadata.b0("com.google.android.gms.cast.metadata.TITLE", title)
                }
                val subtitle: String? = mediaMetadata.getSubtitle()
                if (subtitle != null) {
                    metadata.b0("com.google.android.gms.cast.metadata.SUBTITLE", subtitle)
                }
                // In both branches the poster is added before any other images.
                val poster: String? = sourceDescription.getPoster()
                if (poster != null) {
                    val posterUri = Uri.parse(poster)
                    metadata.E(z7.a_2(posterUri))
                }
                val images: List<ChromecastMetadataImage>? = mediaMetadata.getImages()
                if (images != null) {
                    for (image in images) {
                        val imageUri = Uri.parse(image.src)
                        // A missing dimension is sent as 0; an image with only width 640 goes out
                        // as 640 by 0.
                        val imageWidth = if (image.width != null) image.width else 0
                        val imageHeight = if (image.height != null) image.height else 0
                        metadata.E(z7.a_2(imageUri, imageWidth, imageHeight))
                    }
                }
            } else {
                metadata = p7.h_2()
                val poster: String? = sourceDescription.getPoster()
                if (poster != null) {
                    val posterUri = Uri.parse(poster)
                    metadata.E(z7.a_2(posterUri))
                }
                val mediaProperties = sourceDescription.getMetadata()?.data
                if (mediaProperties != null) {
                    // Entries with null values are dropped; the rest are stringified with
                    // toString.
                    val filteredProperties = mediaProperties.filter { it.value != null }

                    for ((key, value) in filteredProperties) {
                        metadata.b0(key, value.toString())
                    }
                }
            }

            // Only the first source is cast, so the list must not be empty and its first entry
            // must be a TypedSource.
            val source: TypedSource = sourceDescription.getSources()[0] as TypedSource

            // extract the tracks
            val tracks: List<MediaTrack> = trackConverter.toMediaTracks(sourceDescription)

            // create the media info
            val mediaInfo: MediaInfo = MediaInfo.a_2(source.src)
                    .b(if (source.getType() != null) source.getType().mimeType else null)
                    // A live source (infinite duration) goes out as live, with the receiver's -1 duration.
                    .k(if (duration.isInfinite()) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED)
                    .i(metadata)
                    .h(tracks)
                    .j(if (duration.isInfinite()) -1L else (duration * 1000).toLong())
                    .a()

            // validate the rate
            val validRate = if (0.5 <= playbackRate && playbackRate <= 2) playbackRate else 1.0

            // create the media load options
            val loadRequest = com.google.android.gms.cast.d_2.a_2()
                    .c(true)
                    .f((startTime * 1000).toLong())
                    .g(JSONObject().put("sourceDescription", JSONObject(ValsaFenSerializer.toJson(sourceDescription))))
                    .h(mediaInfo)
                    .i(validRate)
                    .a()

            // load the new media
            remoteMediaClient.w(loadRequest).f(MediaLoadResultCallback(this))
        }
    }

    /**
     * Idempotent, so attach after construction never registers twice.
     */
    fun register() {
        if (!registered) {
            registered = true
            remoteMediaClient.F(this)
        }
    }

    fun getActiveTrackIds(): List<Long> {
        // Any null along the chain yields an empty list rather than an error.
        return castSession.v()?.l()?.E()?.toList() ?: emptyList()
    }

    fun setActiveAudioId(id: Long) {
        // The three ids persist, so every call resends all known choices; with audio 2 and text 5
        // set, the array is [2, 5].
        activeAudioId = id
        // send track change
        castSession.v()?.M(listOfNotNull(activeAudioId, activeVideoId, activeTextId).toLongArray())
    }

    fun setActiveVideoId(id: Long) {
        activeVideoId = id
        // send track change
        castSession.v()?.M(listOfNotNull(activeAudioId, activeVideoId, activeTextId).toLongArray())
    }

    fun setActiveTextId(id: Long) {
        activeTextId = id
        // send track change
        castSession.v()?.M(listOfNotNull(activeAudioId, activeVideoId, activeTextId).toLongArray())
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
