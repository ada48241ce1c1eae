/*
 * Wraps a media track bridge whose qualities are audio qualities as an AudioTrackImpl and keeps
 * the two in step in both directions. Construction wraps each quality bridge in an
 * AudioQualityAdapter and builds the track from those wrappers. Bridge events for the active and
 * target qualities are mapped by uid back to the wrapped AudioQuality objects and pushed into the
 * track. Calls from the track to enable it or set targets are mapped by uid to quality bridges and
 * forwarded to the bridge.
 */
package com.valsafen.android.internal.track.quality

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.core.player.track.MediaTrackBridge
import com.valsafen.android.core.player.track.QualityBridge
import com.valsafen.android.internal.collection.TargetQualities
import com.valsafen.android.internal.player.track.mediatrack.AudioTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl

internal class AudioTrackAdapter(private val mediaTrackBridge: MediaTrackBridge): MediaTrackBridge.EventsListener, MediaTrackImpl.Adapter<AudioQuality> {

    val audioTrack: AudioTrackImpl
    /**
     * Holds the per-quality adapters, each of which is the listener of one quality bridge, for as
     * long as this track adapter is held.
     */
    private val listOfAdapters = mutableListOf<AudioQualityAdapter>()

    /**
     * The track is built before this adapter registers as the bridge's listener, so callbacks that
     * read audioTrack find it assigned.
     */
    init {
        audioTrack = createAudioTrack(mediaTrackBridge)
        mediaTrackBridge.setEventsListener(this)
    }

    fun createAudioTrack(mediaTrackBridge: MediaTrackBridge): AudioTrackImpl {
        val qualities = mutableListOf<AudioQuality>()
        val targetedQualities = mutableListOf<AudioQuality>()
        // Targets are matched by uid, and targetedQualities follows the order of qualities rather
        // than target order: qualities with uids [1, 2, 3] and targets [3, 1] give [1, 3].
        val targetedQualitiesForMediaTrack = mediaTrackBridge.targetQuality.map { qualityBridge ->  qualityBridge.uid }
        val activeQualityBridge = mediaTrackBridge.activeQuality
        var activeQuality: AudioQuality? = null

        mediaTrackBridge.qualities.forEach {
            // Every quality of this bridge must be an AudioQualityBridge, or this cast throws
            // ClassCastException.
            val audioQualityBridge = it as AudioQualityBridge
            val audioQualityAdapter = AudioQualityAdapter(audioQualityBridge)
            listOfAdapters.add(audioQualityAdapter)
            val audioQuality = audioQualityAdapter.audioQuality
            qualities.add(audioQuality)
            // When the bridge has no active quality, null never equals an Int uid, so
            // activeQuality stays null.
            if (activeQualityBridge?.uid == audioQuality.uid) {
                activeQuality = audioQuality
            }
            if (targetedQualitiesForMediaTrack.contains(audioQuality.uid)) {
                targetedQualities.add(audioQuality)
            }
        }
        return AudioTrackImpl(mediaTrackBridge.id,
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

    fun getQualityBridgeByUid(uid: Int): QualityBridge? {
        return mediaTrackBridge.qualities?.firstOrNull { it.uid == uid }
    }

    /**
     * Searches only the qualities wrapped at construction, so an unknown uid yields null.
     */
    fun getAudioQualityByUid(uid: Int): AudioQuality? {
        return audioTrack.qualities.firstOrNull { it.uid == uid }
    }

    override fun isEnabled(): Boolean {
        return mediaTrackBridge.enabled
    }

    override fun onActiveQualityChange(qualityBridge: QualityBridge?) { 
        // A null bridge, or one whose uid is not among the wrapped qualities, reports no active
        // quality.
        val audioQuality = if (qualityBridge != null) getAudioQualityByUid(qualityBridge.uid) else null
        audioTrack.activeQualityChanged(audioQuality)
    }

    override fun onQualityUnavailable(qualityBridge: QualityBridge) { }

    override fun onTargetQualityChange(qualityBridges: List<QualityBridge>) {
        // Throws NullPointerException if any reported target has a uid not among the wrapped
        // qualities.
        val audioQualities = qualityBridges.map { quality ->
            getAudioQualityByUid(quality.uid)!!
        }
        audioTrack.targetQualityChanged(TargetQualities(audioQualities))
    }

    override fun setEnabled(enabled: Boolean) {
        mediaTrackBridge.enabled = enabled
    }

    /**
     * The quality is matched to its bridge by uid, and null clears the target.
     */
    override fun setTargetQuality(quality: AudioQuality?) {
        if (quality != null) {
            val qualityBridge = getQualityBridgeByUid(quality.uid)
            mediaTrackBridge.setTargetQuality(qualityBridge)
        } else {
            mediaTrackBridge.clearTargetQuality()
        }
    }

    /**
     * A null list clears the targets. An empty list is forwarded as an empty list, and any uid
     * without a bridge throws NullPointerException.
     */
    override fun setTargetQualities(list: List<AudioQuality>?) {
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
