/*
 * Holds a track's target qualities in a copy-on-write list, so readers and iterators see a stable
 * snapshot while replace swaps the contents.
 */
package com.valsafen.android.internal.collection

import com.valsafen.android.api.player.track.mediatrack.quality.Quality
import quality.QualityList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A list of qualities whose contents are replaced as a whole.
 */
class TargetQualities<Q : Quality>(qualities: List<Q> = emptyList()) : QualityList<Q> {
    private val qualities = CopyOnWriteArrayList(qualities)

    fun replace(newQualities: List<Q>) {
        // Locking on the list keeps concurrent replace calls from mixing their contents.
        synchronized(qualities) {
            qualities.clear()
            qualities.addAll(newQualities)
        }
    }

    fun clear() {
        qualities.clear()
    }

    fun contains(quality: Quality): Boolean = qualities.contains(quality)

    /**
     * Returns a copy, not a live view.
     */
    fun asList(): List<Q> = qualities.toList()

    fun getItem(index: Int): Q = qualities[index]

    fun length(): Int = qualities.size

    override fun iterator(): MutableIterator<Q> = qualities.iterator()
}
