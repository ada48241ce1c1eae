/*
 * Keeps caching-task records as JSON files on disk, one file per task entry at
 * <cachePath><taskId>/<currentDir>/<hash of key>, and finds them again by parameters, id or source
 * description. Every write, and every removal of a task's folder, is queued on one single-lane IO
 * dispatcher launched in the inherited scope, so callers return before the disk is touched. Reads
 * are synchronous, so a lookup made right after an add can miss a record whose write is still
 * queued. Lookups wrap a Condition in the inherited filter and hand its list to the callback
 * through run.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.core.cache.model.CachingTaskEntry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.FileUtil
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CachingTaskCollection(cachePath: String) : Collection<CachingTaskEntry>(cachePath, "cachingtasks") {

    // Writes and the task directory's removal run one at a time, in the order they are asked
    // for: a task's last progress and its status are written back to back, and a task removed just
    // after it was added must not have its record written after the removal.
    private val writes = Dispatchers.IO.limitedParallelism(1)

    /**
     * Deletes the task's whole folder, which holds every record written for that task id, and is
     * queued behind any writes already waiting.
     */
    private fun removeTaskDir(taskId: String) {
        scope.launch(writes) {
            val taskDirPath = "$cachePath$taskId"
            val taskDir = File(taskDirPath)

            // A folder that was never written, or was already deleted, is skipped, so removing the
            // same task twice does nothing the second time.
            if (!taskDir.exists()) {
                return@launch
            }
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", this@CachingTaskCollection.javaClass.simpleName + " - removingTask: $taskDirPath")
            }
            FileUtil.deleteDirectory(taskDir)
        }
    }

    fun add(cachingTaskEntry: CachingTaskEntry) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "CachingTaskCollection add: ${cachingTaskEntry.id}")
        }
        // <cachePath><taskId>/<currentDir>/<md5 of key>
        val taskId = cachingTaskEntry.id
        // Hashing the key yields a file name that does not depend on which characters the key
        // holds, and the same key always lands on the same file, so adding an entry again replaces
        // its record.
        val fileName = Md5Hasher.md5(cachingTaskEntry.key)
        // cachePath is joined without a separator, so it must end with one: "/data/cache/" + "t1"
        // gives "/data/cache/t1/...", while "/data/cache" would give "/data/cachet1/...".
        writeEntryToFile(cachePath + taskId + "/" + currentDir + "/" + fileName, cachingTaskEntry)
    }

    override fun add(jsonEntry: String) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "CachingTaskCollection add: $jsonEntry")
        }
        // Parsing happens on the caller's thread, so malformed JSON fails here before any write is
        // queued.
        val cachingTaskEntry: CachingTaskEntry = ValsaFenSerializer.fromJson(jsonEntry, CachingTaskEntry::class.java)
        add(cachingTaskEntry)
    }

    fun filterByCachingParameters(parameters: CachingParameters, callback: Callback<List<CachingTaskEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "CachingTaskCollection - filterByCachingParameters: $parameters")
            }
            // Matching uses ==, so it depends on how CachingParameters defines equals.
            val condition: Condition<CachingTaskEntry> = Condition<CachingTaskEntry> { cachingTaskEntry -> cachingTaskEntry.parameters == parameters }
            // The filtered list is the block's last expression and therefore its value, which run
            // pairs with the callback.
            filter(condition)
        }
    }

    fun filterById(id: String, callback: Callback<List<CachingTaskEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "CachingTaskCollection - filterById: $id")
            }
            val condition: Condition<CachingTaskEntry> = Condition<CachingTaskEntry> { cachingTaskEntry -> cachingTaskEntry.id == id }
            filter(condition)
        }
    }

    fun filterBySourceDescription(sourceDescription: SourceDescription, callback: Callback<List<CachingTaskEntry>>) {
        run(callback) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_Cache", "CachingTaskCollection - filterBySourceDescription: $sourceDescription")
            }
            val condition: Condition<CachingTaskEntry> = Condition<CachingTaskEntry> { cachingTaskEntry -> cachingTaskEntry.sourceDescription == sourceDescription }
            filter(condition)
        }
    }

    override fun removeEntryWithKey(key: String) {
        // The key doubles as the task id here, because task folders are named by id; the folder
        // removal is queued after the base removal has been started.
        super.removeEntryWithKey(key)
        removeTaskDir(key)
    }

    /**
     * Returns null both for a missing file and for a read that fails with IOException; anything
     * the serializer throws reaches the caller.
     */
    override fun getEntryFromFile(path: String): CachingTaskEntry? {
        val file = File(path)
        if (!file.exists()) {
            return null
        }

        try {
            // The whole file is read into memory, and use closes the stream even when reading
            // throws.
            val jsonBytes: ByteArray = FileInputStream(file).use { it.readBytes() }
            val json = String(jsonBytes, StandardCharsets.UTF_8)
            return ValsaFenSerializer.fromJson(json, CachingTaskEntry::class.java)
        } catch (e: IOException) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.e("THEO_Cache", "IOException reading from file: $path | message: ${e.message}")
            }
        }
        return null
    }

    override fun writeEntryToFile(pathname: String, entry: CachingTaskEntry) {
        scope.launch(writes) {
            val targetFile = File(pathname)
            val parentDir = targetFile.parentFile

            // The result of mkdirs is not checked; if the folder cannot be made, opening the file
            // throws FileNotFoundException, which is an IOException and is caught below.
            parentDir?.mkdirs()

            try {
                // Opened without append, the stream truncates any existing file, so the old record
                // is replaced whole rather than added to.
                FileOutputStream(targetFile).use { fos ->
                    val json = ValsaFenSerializer.toJson(entry)
                    val bytes = json.toByteArray(StandardCharsets.UTF_8)
                    fos.write(bytes)
                    if (TheoLogger.IS_LOGGING_ENABLED) {
                        Log.v("THEO_Cache", "Writing to file completed: $pathname")
                    }
                }
            } catch (e: IOException) {
                // A failed write is only logged, and only when logging is on; the caller of add is
                // never told.
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.e("THEO_Cache", "IOException writing to file: $pathname | message: ${e.message}")
                }
            }
        }
    }
}
