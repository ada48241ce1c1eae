package com.valsafen.android.internal.track.quality

import com.valsafen.android.core.player.track.AudioQualityBridge
import com.valsafen.android.internal.model.AudioQuality2

/**
 * Builds a single AudioQuality2 from the bridge and registers as its listener, so update events
 * act on that same object.
 */
class AudioQualityAdapter(private val qualityBridge: AudioQualityBridge): AudioQualityBridge.EventsListener {
    val audioQuality: AudioQuality2

    init {
        audioQuality = AudioQuality2(qualityBridge.id,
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
