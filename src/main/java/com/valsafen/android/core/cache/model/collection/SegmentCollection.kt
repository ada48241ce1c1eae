/*
 * Stores segment entries as files and finds them by manifest URL or by segment URL through the
 * base collection's filter. JSON input is parsed into a SegmentEntry before it is written. Each
 * entry goes into the directory of the task named by its first reference, in a file named by the
 * MD5 of its key.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.SegmentEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger

class SegmentCollection(cachePath: String) : Collection<SegmentEntry>(cachePath, "segments") {

    override fun add(jsonEntry: String) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "SegmentCollection add: $jsonEntry")
        }
        // Reuses the typed add, so both entry points write to the same path.
        this.add(ValsaFenSerializer.fromJson(jsonEntry, SegmentEntry::class.java))

    }

    //recupera tutti i segment entry relativi ad un dato manifestURL
    fun filterByManifestURL(manifestURL: String, callback: Callback<List<SegmentEntry>>) =
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentCollection - filterByManifestURL: $manifestURL")
            }
            val condition = Condition<SegmentEntry> {
                it.manifestURL == manifestURL
            }
            this.filter(condition)
        }

    //recupera tutti i segment entry responsabili di un certo segmentURL
    fun filterBySegmentURL(segmentURL: String, callback: Callback<List<SegmentEntry>>) =
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentCollection - filterBySegmentURL: $segmentURL")
            }
            val condition = Condition<SegmentEntry> {
                // Matches only entries whose segmentURLsegmentByteRange equals the given string
                // exactly.
                it.segmentURLsegmentByteRange == segmentURL
            }
            this.filter(condition)
        }

    fun add(segmentEntry: SegmentEntry) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "SegmentCollection add: ${segmentEntry.key}")
        }
        // The first reference picks the task directory; if the references list is empty, this
        // indexing throws.
        val uuId = segmentEntry.references[0]
        val segmentURLHash = Md5Hasher.md5(segmentEntry.key)
        // Unlike ProgressiveCollection, a slash follows uuId here, and cachePath is joined to uuId
        // with nothing in between.
        val path = cachePath + "$uuId/$currentDir/" +  segmentURLHash
        writeEntryToFile(path, segmentEntry)
    }

}
