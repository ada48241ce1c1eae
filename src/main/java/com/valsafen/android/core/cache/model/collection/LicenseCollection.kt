/*
 * Stores license entries as JSON files in the cache, one per entry, inside a folder named after
 * the entry's first reference, and finds them again by offline key-set id or by their full
 * reference list. Each lookup builds a Condition for the inherited filter inside run, which
 * delivers the matches to the callback.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.core.cache.model.LicenseEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger
import java.util.Arrays

internal class LicenseCollection(cachePath: String) : Collection<LicenseEntry>(cachePath, "licenses") {

    override fun add(jsonEntry: String) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "LicenseCollection add: $jsonEntry")
        }
        val licenseEntry: LicenseEntry = ValsaFenSerializer.fromJson(jsonEntry, LicenseEntry::class.java)
        // <cachePath><first reference>/<currentDir>/<md5 of key>
        val reference = licenseEntry.references[0]
        // The same key always hashes to the same file name, so adding a license with an existing
        // key under the same first reference replaces the stored file.
        val fileName = Md5Hasher.md5(licenseEntry.key)
        writeEntryToFile(cachePath + reference + "/" + currentDir + "/" + fileName, licenseEntry)
    }

    fun filterByOfflineLicenseKeySetId(offlineLicenseKeySetId: String, callback: Callback<List<LicenseEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "LicenseCollection - filterByOfflineLicenseKeySetId: $offlineLicenseKeySetId")
            }
            // The key-set id must match exactly, compared as a string.
            val condition: Condition<LicenseEntry> = Condition<LicenseEntry> { licenseEntry -> licenseEntry.offlineLicenseKeySetId == offlineLicenseKeySetId }
            filter(condition)
        }
    }

    fun filterByReferences(references: Array<String>, callback: Callback<List<LicenseEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "LicenseCollection - filterByReferences: " + Arrays.toString(references))
            }
            val condition: Condition<LicenseEntry> = Condition<LicenseEntry> { licenseEntry ->
                val licenseEntryReferences = licenseEntry.references
                // contentEquals needs the same elements in the same order: ["a","b"] matches
                // ["a","b"] but not ["b","a"] or ["a"].
                licenseEntryReferences.contentEquals(references)
            }
            filter(condition)
        }
    }
}
