package com.valsafen.android.internal.texttrack2

import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.util2.binarySearchFloor
import iterable.IndexedIterable
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

/**
 * Cues stay sorted by start then end time, and the binary search in findCueIndex depends on that
 * order.
 */
class CueList : IndexedIterable<TextTrackCueImpl> {
    internal val textTrackCueList: MutableList<TextTrackCueImpl> = ArrayList()

    // created lazily, when needed.
    private var cueById: MutableMap<String, TextTrackCueImpl>? = null

    /**
     * Built on first id lookup. If two cues share an id, the later one in list order wins the map
     * entry.
     */
    private fun indexById(): Map<String, TextTrackCueImpl> {
        var map = cueById
        if (map == null) {
            map = LinkedHashMap()
            for (cue in textTrackCueList) {
                map[cue.id] = cue
            }
            cueById = map
        }
        return map
    }

    fun add(cue: TextTrackCueImpl): Int {
        val i = findCueIndex(cue)
        if (i >= 0) {
            return -1
        }
        // Decodes the insertion point. For example, i = -3 inserts at index 2.
        val iNew = -(i + 1)
        textTrackCueList.add(iNew, cue)
        // Updated only if the index already exists. Otherwise it is built later from the list.
        cueById?.set(cue.id, cue)
        return iNew
    }

    fun asList(): List<TextTrackCueImpl> {
        return Collections.unmodifiableList<TextTrackCueImpl>(textTrackCueList)
    }

    fun clear() {
        textTrackCueList.clear()
        cueById?.clear()
    }

    // See [Collections.binarySearch]
    fun findCueIndex(cue: TextTrackCueImpl): Int {
        val index =
            textTrackCueList.binarySearchFloor(
                cue,
                CueTimeComparator.compareCueByStartAndEndTime,
                0, textTrackCueList.size, true
            )
        if (index < 0) {
            return index
        }
        var i = index
        // Walks the run of cues with equal times. A new cue that is not found gets an insertion
        // point after that run.
        while (i < textTrackCueList.size) {
            val other = textTrackCueList[i]
            // we've already done binary search using the start/end comparator - but
            // there can be equal start/end times and - in the case equal elements are not "==" to each other,
            // we must - for the insertion point - return them in the right order.
            if (CueTimeComparator.compareCueByStartAndEndTime.compare(cue, other) != 0) {
                break
            }
            if (cue == other) {
                // found a match
                return i
            }
            i++
        }
        return -(i + 1)
    }

    fun getCueById(id: String): TextTrackCueImpl? {
        val map = indexById()
        return map[id]
    }

    override fun getItem(index: Int): TextTrackCueImpl {
        return textTrackCueList[index]
    }

    override fun iterator(): MutableIterator<TextTrackCueImpl> {
        return Collections.unmodifiableList(textTrackCueList).iterator()
    }

    override fun length(): Int {
        return textTrackCueList.size
    }

    /**
     * Re-sorts, and drops the id index to be built again, only when the block reports a change, so
     * the block must return true after any edit.
     */
    internal fun mutate(block: (MutableList<TextTrackCueImpl>) -> Boolean) {
        val didModify = block(textTrackCueList)
        if (didModify) {
            textTrackCueList.sortWith(CueTimeComparator.compareCueByStartAndEndTime)
            cueById = null
        }
    }

    fun remove(cue: TextTrackCueImpl): Int {
        val i = findCueIndex(cue)
        if (i < 0) {
            return -1
        }

        textTrackCueList.removeAt(i)
        val cueById = cueById
        if (cueById != null) {
            // Removes the entry only if it maps to this cue, because another cue with the same id
            // may own it.
            if (cueById[cue.id] == cue) {
                cueById.remove(cue.id)
            }
        }
        return i
    }
}
