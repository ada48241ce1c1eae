/*
 * Holds the quality state shared by audio and video tracks: the available qualities, the chosen
 * target qualities and the quality currently active. Reads come from local state, while enabling
 * and target changes are applied locally and also forwarded to the Adapter that the owner
 * supplies. Subclasses receive change notifications through the two abstract hooks and turn them
 * into events.
 */
package com.valsafen.android.internal.player.track.mediatrack

import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import com.valsafen.android.internal.d1.TrackImpl
import com.valsafen.android.internal.collection.TargetQualities
import quality.QualityList

internal abstract class MediaTrackImpl<Q>(
    id: String?,
    uid: Int,
    label: String?,
    language: String?,
    kind: String?,
    qualities: List<Q>,
    targetQualities: List<Q>,
    activeQuality: Q?,
    private val adapter: Adapter<Q>,
) : TrackImpl(id, uid, label, language, kind), MediaTrack where Q : Quality {

    private val _qualities = TargetQualities(qualities)
    private val _targetQualities = TargetQualities(targetQualities)

    internal fun setActiveQuality(value: Q?) {
        _activeQuality = value
    }

    private var _activeQuality = activeQuality
    override fun getActiveQuality(): Q? {
        return _activeQuality
    }

    override fun getQualities(): QualityList<Q> {
        return _qualities
    }

    override fun getTargetQualities(): QualityList<Q> {
        return _targetQualities
    }

    /**
     * Only the last entry of the target list counts as the target; earlier entries are ignored
     * here, and an empty list yields null.
     */
    override fun getTargetQuality(): Q? {
        return _targetQualities.asList().lastOrNull()
    }

    override fun isEnabled(): Boolean {
        return adapter.isEnabled()
    }

    override fun setEnabled(value: Boolean) {
        adapter.setEnabled(value)
    }

    fun setQualities(qualities: List<Q>) {
        _qualities.replace(qualities)
    }

    @Suppress("UNCHECKED_CAST")
    override fun setTargetQualities(value: List<Quality>?) {
        // Null clears the local targets and passes null to the adapter rather than an empty list.
        if (value == null) {
            _targetQualities.clear()
            adapter.setTargetQualities(null)
            return
        }

        // Every target quality has to be one of the track's qualities.
        if (value.isNotEmpty()) {
            for (v in value) {
                if (!_qualities.contains(v)) {
                    throw IllegalArgumentException("Invalid quality")
                }
            }
        }

        // An empty list skips the check and also empties the targets, but the adapter then
        // receives an empty list instead of null.
        _targetQualities.replace(value as List<Q>)
        adapter.setTargetQualities(_targetQualities.asList())
    }

    override fun setTargetQuality(value: Quality?) {
        if (value == null) {
            _targetQualities.clear()
        } else {
            // A quality missing from the track's list throws before local state or the adapter
            // changes.
            if (!_qualities.contains(value)) {
                throw IllegalArgumentException("Invalid quality")
            }
            @Suppress("UNCHECKED_CAST")
            _targetQualities.replace(listOf(value) as List<Q>)
        }

        // Reached for both null and valid values, so the adapter learns of the new single target
        // only after local state is updated.
        @Suppress("UNCHECKED_CAST")
        adapter.setTargetQuality(value as Q?)
    }

    abstract fun targetQualityChanged(qualities: TargetQualities<Q>)

    abstract fun activeQualityChanged(quality: Q?)

    internal interface Adapter<Q: Quality> {

        fun isEnabled(): Boolean

        fun setEnabled(enabled: Boolean)

        fun setTargetQuality(quality: Q?)

        fun setTargetQualities(qualities: List<Q>?)
    }
}
