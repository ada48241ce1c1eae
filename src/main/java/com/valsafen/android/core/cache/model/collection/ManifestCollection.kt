/*
 * Stores and queries cached manifest entries in the "manifests" collection of the base Collection.
 * Each filter method passes a predicate on one entry field to filter, run with the given callback.
 * Adding from JSON deserializes the string and defers to the entry overload, which writes the
 * entry under a path built from its first reference and the MD5 of its key.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.ManifestEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger

class ManifestCollection(cachePath: String) : Collection<ManifestEntry>(cachePath, "manifests") {
    fun filterByResponseURL(responseURL: String, callback: Callback<List<ManifestEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "ManifestCollection - filterByResponseURL: $responseURL")
            }
            filter { it.responseURL == responseURL }
        }
    }

    fun filterByLocationURL(locationURL: String, callback: Callback<List<ManifestEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "ManifestCollection - filterByLocationURL: $locationURL")
            }
            filter { it.locationURL == locationURL }
        }
    }

    fun filterByReferences(references: Array<String>, callback: Callback<List<ManifestEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "ManifestCollection - filterByReferences: ${references.contentToString()}")
            }
            // Matches only entries whose references hold the same strings in the same order, so a
            // subset or a reordering does not match.
            filter { it.references.contentEquals(references) }
        }
    }

    override fun add(jsonEntry: String) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "ManifestCollection add: $jsonEntry")
        }
        add(ValsaFenSerializer.fromJson(jsonEntry, ManifestEntry::class.java))
    }

    fun add(manifestEntry: ManifestEntry) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "ManifestCollection add: ${manifestEntry.key}")
        }
        // The entry needs at least one reference, since index 0 is read unchecked, and only the
        // first one picks the directory.
        val palID: String = manifestEntry.references[0]
        val key: String = Md5Hasher.md5(manifestEntry.key)
        // No separator follows cachePath, so with "c/", palID "p1" and currentDir "d" the path is
        // "c/p1/d/" plus the hash.
        val entryPath = cachePath + palID + "/" + currentDir + "/" + key
        writeEntryToFile(entryPath, manifestEntry)
    }
}
