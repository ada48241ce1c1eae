/*
 * Wraps a media track bridge whose qualities are video qualities as a VideoTrackImpl and relays
 * changes both ways. The init block first builds the track from one VideoQualityAdapter per
 * quality bridge, then subscribes to the bridge. Incoming active and target changes are resolved
 * by uid to the wrapped VideoQuality objects. Outgoing enable and target requests are resolved by
 * uid to quality bridges and applied to the bridge.
 */
package com.valsafen.android.internal.track.quality

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.internal.collection.TargetQualities
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.VideoTrackImpl

internal class VideoTrackAdapter(private val mediaTrackBridge: MediaTrackBridge): MediaTrackBridge.EventsListener, MediaTrackImpl.Adapter<VideoQuality> {

    val videoTrack: VideoTrackImpl
    /**
     * Keeps one VideoQualityAdapter per quality bridge, and each of these is subscribed to its
     * bridge.
     */
    private val listOfAdapters = mutableListOf<VideoQualityAdapter>()

    init {
        // The listener is set only after videoTrack is assigned, because onActiveQualityChange and
        // onTargetQualityChange dereference it.
        videoTrack = createVideoTrack(mediaTrackBridge)
        mediaTrackBridge.setEventsListener(this)
    }

    private fun getQualityBridgeByUid(uid: Int): QualityBridge? {
        return mediaTrackBridge.qualities?.firstOrNull { it.uid == uid }
    }

    /**
     * Finds only qualities wrapped when the track was built, and returns null for any other uid.
     */
    fun getVideoQualityByUid(uid: Int): VideoQuality? {
        return videoTrack.qualities.firstOrNull { it.uid == uid }
    }

    fun createVideoTrack(mediaTrackBridge: MediaTrackBridge): VideoTrackImpl {
        val qualities = mutableListOf<VideoQuality>()
        val targetedQualities = mutableListOf<VideoQuality>()
        // Uids of the bridge's current targets. A quality is marked targeted when its uid is in
        // this list, and the marked qualities keep the bridge's quality order.
        val targetedQualitiesForMediaTrack = mediaTrackBridge.targetQuality.map {
            it.uid
        }
        val activeQualityBridge = mediaTrackBridge.activeQuality
        var activeQuality: VideoQuality? = null

        mediaTrackBridge.qualities.forEach {
            // Throws ClassCastException if the bridge lists a quality that is not a
            // VideoQualityBridge.
            val videoQualityBridge = it as VideoQualityBridge
            val videoQualityAdapter = VideoQualityAdapter(videoQualityBridge)
            listOfAdapters.add(videoQualityAdapter)
            val videoQuality = videoQualityAdapter.videoQuality
            qualities.add(videoQuality)
            // A null active bridge leaves activeQuality null, because null never equals an Int
            // uid.
            if (activeQualityBridge?.uid == videoQuality.uid) {
                activeQuality = videoQuality
            }
            if (targetedQualitiesForMediaTrack.contains(videoQuality.uid)) {
                targetedQualities.add(videoQuality)
            }
        }
        // The track holds this adapter so its setters can route through it back to the bridge.
        return VideoTrackImpl(mediaTrackBridge.id,
                mediaTrackBridge.uid,
                mediaTrackBridge.label,
                mediaTrackBridge.language,
                mediaTrackBridge.kind,
                qualities,
                targetedQualities,
                activeQuality,
                this
        )
    }

    /**
     * The enabled flag is read from and written to the bridge directly, with no local copy.
     */
    override fun isEnabled(): Boolean {
        return mediaTrackBridge.enabled
    }

    override fun onActiveQualityChange(qualityBridge: QualityBridge?) {
        // A null bridge, or one whose uid is unknown, is passed on as null.
        val videoQuality = if (qualityBridge != null) getVideoQualityByUid(qualityBridge.uid) else null
        videoTrack.activeQualityChanged(videoQuality)
    }

    override fun onQualityUnavailable(qualityBridge: QualityBridge) { }


    override fun onTargetQualityChange(qualityBridges: List<QualityBridge>) {
        // Each reported target must resolve to a wrapped quality, or the non-null assertion throws
        // NullPointerException.
        val videoQualities = qualityBridges.map {  quality ->
            getVideoQualityByUid(quality.uid)!!
        }
        videoTrack.targetQualityChanged(TargetQualities(videoQualities))
    }

    override fun setEnabled(enabled: Boolean) {
        mediaTrackBridge.enabled = enabled
    }

    /**
     * A null quality clears the bridge's target. Otherwise the bridge is found by uid.
     */
    override fun setTargetQuality(quality: VideoQuality?) {
        if (quality != null) {
            val qualityBridge = getQualityBridgeByUid(quality.uid)
            mediaTrackBridge.setTargetQuality(qualityBridge)
        } else {
            mediaTrackBridge.clearTargetQuality()
        }
    }

    /**
     * A null list calls clearTargetQuality. A non-empty list with a uid that has no bridge throws
     * NullPointerException before anything is forwarded.
     */
    override fun setTargetQualities(list: List<VideoQuality>?) {
        if (list != null) {
            val qualities = list.map { quality ->
                getQualityBridgeByUid(quality.uid)!!
            }
            mediaTrackBridge.setTargetQualities(qualities)
        } else {
            mediaTrackBridge.clearTargetQuality()
        }
    }

}
