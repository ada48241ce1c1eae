/*
 * Names the two quality events of a video track, active quality changed and target quality
 * changed, each typed with the event interface a listener receives.
 */
package com.valsafen.android.api.event.track.mediatrack.video

import com.valsafen.android.api.event.EventType
import qualityevent.ActiveQualityChangedEvent
import qualityevent.TargetQualityChangedEvent

/**
 * The types of a video track's events.
 */
object VideoTrackEventTypes {
    @JvmField val ACTIVEQUALITYCHANGEDEVENT = EventType<ActiveQualityChangedEvent>("activequalitychanged")
    @JvmField val TARGETQUALITYCHANGEDEVENT = EventType<TargetQualityChangedEvent>("targetqualitychanged")
}
