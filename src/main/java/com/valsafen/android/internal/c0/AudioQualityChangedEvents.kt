/*
 * Event objects for an audio track's active and target quality changes. Each is a TypedEvent that
 * carries the dispatch type and time, plus the quality data that listeners read.
 */
package com.valsafen.android.internal.c0

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.collection.TargetQualities
import com.valsafen.android.internal.track.TypedEvent
import java.util.Date
import qualityevent.ActiveQualityChangedEvent
import qualityevent.TargetQualityChangedEvent

// The events a audio track dispatches when its qualities change.

internal class AudioActiveQualityChangedEvent(type: EventType<*>, date: Date, private val quality: AudioQuality?) :
    TypedEvent<ActiveQualityChangedEvent>(type, date), ActiveQualityChangedEvent {
    override fun getQuality(): AudioQuality? = quality
}

internal class AudioTargetQualityChangedEvent(type: EventType<*>, date: Date, private val qualities: TargetQualities<AudioQuality>) :
    TypedEvent<TargetQualityChangedEvent>(type, date), TargetQualityChangedEvent {
    /**
     * asList returns a copy, so a later replace on the shared TargetQualities does not change what
     * a listener already got.
     */
    override fun getQualities(): List<AudioQuality> = qualities.asList()
}
