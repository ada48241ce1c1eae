/*
 * Video counterpart of the audio track: it fixes the quality type to video qualities and reports
 * quality changes as video track events that are dispatched synchronously. On an active-quality
 * change the base-class state is updated before the event goes out, so handlers read the new
 * quality through getActiveQuality. The target-quality hook dispatches the passed collection
 * without storing it.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.f0.VideoActiveQualityChangedEvent
import com.valsafen.android.internal.f0.VideoTargetQualityChangedEvent
import com.valsafen.android.internal.collection.TargetQualities
import java.util.Date

internal class VideoTrackImpl(
    id: String?,
    uid: Int,
    label: String?,
    language: String?,
    kind: String?,
    qualities: List<VideoQuality> = listOf(),
    targetQualities: List<VideoQuality> = listOf(),
    quality: VideoQuality? = null,
    adapter: MediaTrackImpl.Adapter<VideoQuality>,
) : MediaTrackImpl<VideoQuality>(id, uid, label, language, kind, qualities, targetQualities, quality, adapter) {

    /**
     * The track's own target list is left unchanged here; the event carries exactly the collection
     * given, not what getTargetQualities returns.
     */
    override fun targetQualityChanged(qualities: TargetQualities<VideoQuality>) {
        dispatchEventSync(
            VideoTargetQualityChangedEvent(
                VideoTrackEventTypes.TARGETQUALITYCHANGEDEVENT,
                Date(),
                qualities,
            )
        )
    }

    override fun activeQualityChanged(quality: VideoQuality?) {
        // Stored before dispatch so that listeners querying the track see the value this event
        // reports.
        setActiveQuality(quality)
        dispatchEventSync(
            VideoActiveQualityChangedEvent(
                VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                Date(),
                quality,
            )
        )
    }
}
