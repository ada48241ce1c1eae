package com.valsafen.android.internal.track.quality

import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.internal.model.AudioQualityImpl

/**
 * Builds a single AudioQualityImpl from the bridge and registers as its listener, so update events
 * act on that same object.
 */
class AudioQualityAdapter(private val qualityBridge: AudioQualityBridge): AudioQualityBridge.EventsListener {
    val audioQuality: AudioQualityImpl

    init {
        audioQuality = AudioQualityImpl(qualityBridge.id,
                qualityBridge.uid,
                qualityBridge.name,
                qualityBridge.bandwidth,
                qualityBridge.codecs,
                qualityBridge.minAudioSamplingRate.toLong(),
                qualityBridge.maxAudioSamplingRate.toLong())
        qualityBridge.setEventsListener(this)
    }

    override fun onUpdateQualityEvent(qualityBridge: AudioQualityBridge) {
        audioQuality.update()
    }
}
