/*
 * Two video-track events. One carries the newly active quality, which may be null. The other
 * carries the target qualities.
 */
package com.valsafen.android.internal.f0

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.collection.TargetQualities
import com.valsafen.android.internal.track.TypedEvent
import java.util.Date
import qualityevent.ActiveQualityChangedEvent
import qualityevent.TargetQualityChangedEvent

// The events a video track dispatches when its qualities change.

internal class VideoActiveQualityChangedEvent(type: EventType<*>, date: Date, private val quality: VideoQuality?) :
    TypedEvent<ActiveQualityChangedEvent>(type, date), ActiveQualityChangedEvent {
    /**
     * The quality is nullable, so listeners must handle a null value.
     */
    override fun getQuality(): VideoQuality? = quality
}

internal class VideoTargetQualityChangedEvent(type: EventType<*>, date: Date, private val qualities: TargetQualities<VideoQuality>) :
    TypedEvent<TargetQualityChangedEvent>(type, date), TargetQualityChangedEvent {
    /**
     * The list is built by asList on each call rather than stored in the event.
     */
    override fun getQualities(): List<VideoQuality> = qualities.asList()
}
