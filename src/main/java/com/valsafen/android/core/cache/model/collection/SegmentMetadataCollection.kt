/*
 * Stores segment metadata entries as files and answers queries over them. add parses a JSON entry
 * and writes it under a path built from the cache root, the entry's first reference, currentDir
 * and an MD5 hash of its key. Each query passes run the callback and a block that calls the
 * inherited filter with a Condition comparing one field of each stored entry to the argument.
 * Strings and ints are matched with ==, and arrays with Arrays.equals.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.SegmentMetadataEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger
import java.util.Arrays

class SegmentMetadataCollection(cachePath: String) : Collection<SegmentMetadataEntry>(cachePath, "segments_metadata") {
    public override fun add(jsonEntry: String) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "SegmentMetadataCollection add: $jsonEntry")
        }
        val segmentMetadataEntry: SegmentMetadataEntry = ValsaFenSerializer.fromJson(jsonEntry, SegmentMetadataEntry::class.java)
        // Only the first reference picks the directory; an empty references array throws here, so
        // nothing is written.
        val firstReference: String = segmentMetadataEntry.references.get(0)
        // Hashing the key gives a fixed-length file name, so entries with the same key and first
        // reference resolve to the same path.
        val segmentFileName: String = Md5Hasher.md5(segmentMetadataEntry.key)
        // No separator is added after cachePath, so it must already end with one: "/c/" with
        // reference "r1" and currentDir "d" gives "/c/r1/d/<md5>".
        val path: String = cachePath + firstReference + "/" + currentDir + "/" + segmentFileName
        writeEntryToFile(path, segmentMetadataEntry)
    }

    fun filterByByteSize(byteSize: Int, callback: Callback<List<SegmentMetadataEntry>>) {
        // The block's filter result is what run receives for the callback.
        run(callback, {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentMetadataCollection - filterByByteSize: $byteSize")
            }
            filter(Condition<SegmentMetadataEntry>({ entry: SegmentMetadataEntry? ->
                entry!!.byteSize == byteSize
            }))
        })
    }

    fun filterByManifestURL(manifestURL: String, callback: Callback<List<SegmentMetadataEntry>>) {
        run(callback, {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentMetadataCollection - filterByManifestURL: $manifestURL")
            }
            filter(Condition<SegmentMetadataEntry>({ entry: SegmentMetadataEntry? ->
                entry!!.manifestURL == manifestURL
            }))
        })
    }

    fun filterByQualityId(qualityId: String, callback: Callback<List<SegmentMetadataEntry>>) {
        run(callback, {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentMetadataCollection - filterByQualityId: $qualityId")
            }
            filter(Condition<SegmentMetadataEntry>({ entry: SegmentMetadataEntry? ->
                entry!!.qualityId == qualityId
            }))
        })
    }

    fun filterByReferences(references: Array<String>, callback: Callback<List<SegmentMetadataEntry>>) {
        run(callback, {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentMetadataCollection - filterByReferences: " + Arrays.toString(references))
            }
            // Arrays.equals needs the same length and order: ["a","b"] does not match ["b","a"].
            filter(Condition<SegmentMetadataEntry>({ entry: SegmentMetadataEntry? ->
                Arrays.equals(entry!!.references, references)
            }))
        })
    }

    fun filterBySegmentURL(segmentURL: String, callback: Callback<List<SegmentMetadataEntry>>) {
        run(callback, {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentMetadataCollection - filterBySegmentURL: $segmentURL")
            }
            // The argument is compared with the stored segmentURLsegmentByteRange field, so it
            // matches only an exact, whole-string equal value.
            filter(Condition<SegmentMetadataEntry>({ entry: SegmentMetadataEntry? ->
                entry!!.segmentURLsegmentByteRange == segmentURL
            }))
        })
    }

    fun filterByStartsAndEnds(startsAndEnds: DoubleArray, callback: Callback<List<SegmentMetadataEntry>>) {
        run(callback, {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "SegmentMetadataCollection - filterByStartsAndEnds: " + Arrays.toString(startsAndEnds))
            }
            // Doubles are compared by their bit patterns, so values must match exactly: NaN
            // matches NaN, but 0.0 does not match -0.0.
            filter(Condition<SegmentMetadataEntry>({ entry: SegmentMetadataEntry? ->
                Arrays.equals(entry!!.startsAndEnds, startsAndEnds)
            }))
        })
    }
}
