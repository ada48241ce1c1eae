/*
 * Mirrors one video quality bridge as a VideoQualityImpl that is built once from the bridge's
 * values and then updated in place whenever the bridge reports a change.
 */
package com.valsafen.android.internal.track.quality

import com.valsafen.android.core.player.track.VideoQualityBridge
import com.valsafen.android.internal.model.VideoQualityImpl

/**
 * Builds a single VideoQualityImpl from the bridge and listens to it for updates.
 */
class VideoQualityAdapter(private val qualityBridge: VideoQualityBridge): VideoQualityBridge.EventsListener {
    val videoQuality: VideoQualityImpl

    init {
        videoQuality = VideoQualityImpl(qualityBridge.id,
                qualityBridge.uid,
                qualityBridge.name,
                qualityBridge.bandwidth,
                qualityBridge.codecs,
                qualityBridge.width,
                qualityBridge.height,
                qualityBridge.frameRate,
                qualityBridge.firstFrame)
        // Registered only after videoQuality is assigned, because the update callback writes to
        // it.
        qualityBridge.setEventsListener(this)
    }

    /**
     * Only codecs, frame rate and first frame are refreshed. The other fields keep their
     * construction values.
     */
    override fun onUpdateQualityEvent(qualityBridge: VideoQualityBridge) {
        videoQuality.update(codecs = qualityBridge.codecs,
                frameRate = qualityBridge.frameRate,
                firstFrame = qualityBridge.firstFrame)
    }


}
