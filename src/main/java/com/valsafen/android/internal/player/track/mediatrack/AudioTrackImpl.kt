/*
 * Specializes the generic media track for audio qualities and turns quality notifications into
 * audio track events that are dispatched synchronously. The active-quality hook first stores the
 * new quality through the base class, so getActiveQuality already returns it while listeners run;
 * the target-quality hook only sends the given collection along.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.event.track.mediatrack.audio.AudioTrackEventTypes
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality
import com.valsafen.android.internal.c0.AudioActiveQualityChangedEvent
import com.valsafen.android.internal.c0.AudioTargetQualityChangedEvent
import com.valsafen.android.internal.collection.TargetQualities
import java.util.Date

internal class AudioTrackImpl(
    id: String?,
    uid: Int,
    label: String?,
    language: String?,
    kind: String?,
    qualities: List<AudioQuality> = listOf(),
    targetQualities: List<AudioQuality> = listOf(),
    quality: AudioQuality? = null,
    adapter: MediaTrackImpl.Adapter<AudioQuality>,
) : MediaTrackImpl<AudioQuality>(id, uid, label, language, kind, qualities, targetQualities, quality, adapter) {

    /**
     * Leaves the track's stored target list untouched; the event carries exactly the collection
     * passed in, which may differ from getTargetQualities.
     */
    override fun targetQualityChanged(qualities: TargetQualities<AudioQuality>) {
        dispatchEventSync(
            AudioTargetQualityChangedEvent(
                AudioTrackEventTypes.TARGETQUALITYCHANGEDEVENT,
                Date(),
                qualities,
            )
        )
    }

    override fun activeQualityChanged(quality: AudioQuality?) {
        // A null quality is stored and sent unchanged.
        setActiveQuality(quality)
        dispatchEventSync(
            AudioActiveQualityChangedEvent(
                AudioTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT,
                Date(),
                quality,
            )
        )
    }

}
