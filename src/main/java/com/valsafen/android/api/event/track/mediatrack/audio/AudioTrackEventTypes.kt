package com.valsafen.android.api.event.track.mediatrack.audio

import com.valsafen.android.api.event.EventType

/**
 * The types of a audio track's events.
 */
object AudioTrackEventTypes {
    @JvmField val ACTIVEQUALITYCHANGEDEVENT = EventType<ActiveQualityChangedEvent>("activequalitychanged")
    @JvmField val TARGETQUALITYCHANGEDEVENT = EventType<TargetQualityChangedEvent>("targetqualitychanged")
}
