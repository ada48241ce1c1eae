/*
 * Keeps cached media on disk as one file per key inside a task's media directory, with the MD5 of
 * the key as the file name. createFile builds the path and append writes bytes to it.
 * getPathWithKey and removeWithKey work from the key alone, so they scan every task directory
 * under cachePath. Disk work runs on a shared Default-dispatcher scope.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util2.FileUtil
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProgressiveCollection(cachePath: String) {
    /**
     * Name of the subdirectory inside each task directory that holds the media files.
     */
    private val currentDir = "media"

    private val scope = CoroutineScope(Dispatchers.Default)

    private val cachePath: String = cachePath

    /**
     * Suspends until the write finishes on the background scope, so a failure in FileUtil.write
     * reaches the caller through await.
     */
    suspend fun append(file: File, data: ByteArray) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "ProgressiveCollection append: ${file.path}")
        }
        scope.async {
            FileUtil.write(file, data, true)
        }.await()
    }

    fun createFile(taskId: String, key: String): File {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "ProgressiveCollection createFile: $key")
        }
        // The path is joined as plain strings, with no separator added between cachePath and
        // taskId; hashing the key gives a fixed-length file name whatever characters the key
        // holds.
        val fileDirectoryPath = cachePath + taskId + "/$currentDir/" + Md5Hasher.md5(key)
        val file = File(fileDirectoryPath)
        // Only the parent directories are made here; the file itself does not exist until data is
        // written to it.
        file.parentFile?.mkdirs()
        return file

    }

    /**
     * Callback form of the suspend lookup: the result, which may be null, or any thrown error as
     * CACHE_SOURCE_ERROR, is delivered on the main thread.
     */
    fun getPathWithKey(key: String, callback: Callback<String?>) {
        scope.launch {
            try {
                val result = getPathWithKey(key)
                withContext(Dispatchers.Main) {
                    callback.onSuccess(result)
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    callback.onError(
                        ErrorCode.CACHE_SOURCE_ERROR, e.message
                    )
                }
            }
        }
    }

    suspend fun removeWithKey(key: String) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "ProgressiveCollection - remove: $key")
        }
        scope.async {
            // When the directory listing is null there is nothing to delete, and the method
            // returns without error.
            val rootDirectories = FileUtil.getDirectories(cachePath) ?: return@async
            for (rootDirectory in rootDirectories) {
                val filePath = rootDirectory.path + "/$currentDir/" + Md5Hasher.md5(key)
                // Each deletion is awaited, so the files are gone when this returns.
                removeFromFile(filePath).join()
            }
        }.await()
    }

    suspend fun getPathWithKey(key: String): String? {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_Cache", "ProgressiveCollection - getPathWithKey: $key")
        }
        return scope.async {
            val rootDirectories = FileUtil.getDirectories(cachePath)
            rootDirectories?.let {
                for (rootDirectory in it) {
                    // The first task directory that holds the hashed file wins; null comes back if
                    // none does.
                    var filePath: String? = rootDirectory.path + "/$currentDir/" + Md5Hasher.md5(key)
                    if (!File(filePath).exists()) {
                        filePath = null
                    }
                    if (filePath != null) {
                        return@async filePath
                    }
                }
            }
            return@async null
        }.await()
    }

    private fun removeFromFile(filePath: String) =
        scope.launch {
            val targetFile = File(filePath)
            // A file that is already gone is skipped, and a SecurityException on delete is logged
            // rather than rethrown.
            if (!targetFile.exists()) return@launch
            try {
                targetFile.delete()
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.v("THEO_Cache", "Deleting from file completed: $filePath")
                }
            } catch (e: SecurityException) {
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.e("THEO_Cache", "SecurityException deleting file: $filePath | message: ${e.message}")
                }
            }
        }
}
