/*
 * Keeps a cache of Java-serialized entries on disk, one file per key, named by the MD5 hex of the
 * key and stored under `<dir>/<currentDir>/` for every directory inside `cachePath`. Reads scan
 * those directories and deserialize each file. Writes and deletes are launched on the shared IO
 * scope and are not awaited, so a read issued right after them may still see the old files. Each
 * callback overload runs its suspend counterpart through `run`, which reports back on the main
 * thread. Subclasses supply `add`.
 */
package com.valsafen.android.core.cache.model.collection

import android.util.Log
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.core.cache.model.Entry
import com.valsafen.android.core.player.Callback
import com.valsafen.android.internal.util.Condition
import com.valsafen.android.internal.util2.FileUtil
import com.valsafen.android.internal.util2.Md5Hasher
import com.valsafen.android.internal.util2.TheoLogger.IS_LOGGING_ENABLED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.concurrent.CancellationException

private const val TAG = "THEO_Cache"

/**
 * `cachePath` is the root whose direct subdirectories are each treated as a source. `currentDir`
 * names the folder inside each source that holds this collection's files.
 */
abstract class Collection<E : Entry> protected constructor(
    @JvmField protected val cachePath: String,
    @JvmField protected val currentDir: String,
) {
    // A failed child (a malformed entry, say) fails only its own operation, not the later ones.
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // True only when an entry for the key could be read; any failure counts as absent.
    suspend fun contains(key: String): Boolean {
        if (IS_LOGGING_ENABLED) {
            Log.v(TAG, "${this.javaClass.simpleName} - contains: $key")
        }
        return runCatching { getEntryWithKey(key) }.getOrNull() != null
    }

    fun clear() {
        if (IS_LOGGING_ENABLED) {
            Log.v(TAG, "${this.javaClass.simpleName} - clear")
        }
        // Returns at once. Each file's deletion is launched as its own child coroutine, so files
        // disappear in no fixed order. A null directory or file listing is skipped.
        scope.launch {
            FileUtil.getDirectories(cachePath)?.forEach { cacheFolder ->
                FileUtil.getFiles("${cacheFolder.path}/$currentDir/")?.forEach {
                    removeEntryFromFile(it.path)
                }
            }
        }
    }

    fun getEntryWithKey(key: String, callback: Callback<E>) {
        // Inside the lambda, the call without a callback resolves to the suspend overload, so this
        // does not recurse.
        run(callback) { getEntryWithKey(key) }
    }

    fun filterByKey(key: String, callback: Callback<List<E>>) {
        run(callback) { filterByKey(key) }
    }

    fun getAll(callback: Callback<List<E>>) {
        run(callback) { getAll()}
    }

    fun contains(key: String, callback: Callback<Boolean>) {
        run(callback) { contains(key) }
    }

    /**
     * Each subclass decides how the JSON string becomes an entry and where it is written.
     */
    abstract fun add(jsonEntry: String)

    suspend fun filterByKey(key: String): List<E> {
        if (IS_LOGGING_ENABLED) {
            Log.v(TAG, "${this.javaClass.simpleName} - filterByKey: $key")
        }
        // Unlike `getEntryWithKey`, this deserializes every file in every source and compares
        // `getKey()`, so its cost grows with the whole cache.
        return filter { cacheEntry -> cacheEntry.getKey() == key }
    }

    suspend fun getAll(): List<E> {
        if (IS_LOGGING_ENABLED) {
            Log.v(TAG, "${this.javaClass.simpleName} - getAll")
        }
        return filter { true }
    }

    protected suspend fun filter(condition: Condition<E>): List<E> {
        return scope.async {
            // Walks sources in listing order, then their files. Unreadable files map to null and
            // are dropped before the condition runs. For example, with 3 and 2 files and one
            // corrupt, only 4 entries are checked. A null source listing yields an empty list.
            FileUtil.getDirectories(cachePath)?.asSequence()?.flatMap { source ->
                FileUtil.getFiles("${source.path}/$currentDir/")?.asSequence()?.mapNotNull {
                    getEntryFromFile(it.path)
                } ?: sequenceOf()
            }?.mapNotNull {
                if (condition.check(it)) it else null
            }?.toList() ?: listOf()
        }.await()
    }

    suspend fun getEntryWithKey(key: String): E? {
        return scope.async {
            if (IS_LOGGING_ENABLED) {
                Log.v(TAG, "${this@Collection.javaClass.simpleName} - getEntryWithKey: $key")
            }
            // The path is built from the hashed key, so no listing is needed. The first source
            // whose file deserializes wins, and later sources are not read.
            FileUtil.getDirectories(cachePath)?.firstNotNullOfOrNull { source ->
                getEntryFromFile("${source.path}/$currentDir/" + Md5Hasher.md5(key))
            }
        }.await()
    }

    protected open fun getEntryFromFile(path: String): E? {
        val file = File(path)
        // A missing file returns null without logging, which is the normal miss path for every
        // source.
        if (!file.exists()) {
            return null
        }
        var result: E? = null
        try {
            // `use` closes both streams even when `readObject` throws.
            FileInputStream(file).use { fileInputStream ->
                ObjectInputStream(fileInputStream).use { objectInputStream -> result = objectInputStream.readObject() as E }
            }
        } catch (ce: ClassNotFoundException) {
            if (IS_LOGGING_ENABLED) {
                Log.e(TAG, "ClassNotFoundException reading from file: $path | message: ${ce.message}")
            }
        } catch (ioe: IOException) {
            if (IS_LOGGING_ENABLED) {
                Log.e(TAG, "IOException reading from file: $path | message: ${ioe.message}")
            }
        }
        // `result` stays null after a `ClassNotFoundException` or `IOException`, so callers treat
        // the entry as absent.
        return result
    }

    protected open fun writeEntryToFile(pathname: String, entry: E) {
        scope.launch {
            val file = File(pathname)
            // Creates the `currentDir` folder on the first write. The result is ignored, and a
            // failure shows up as an `IOException` below.
            file.parentFile?.mkdirs()
            try {
                // `FileOutputStream` truncates an existing file, so writing the same path replaces
                // the earlier entry.
                FileOutputStream(file).use { fileOutputStream ->
                    ObjectOutputStream(fileOutputStream).use { objectOutputStream ->
                        objectOutputStream.writeObject(entry)
                        if (IS_LOGGING_ENABLED) {
                            Log.v(TAG, "Writing to file completed: $pathname")
                        }
                    }
                }
            } catch (ioe: IOException) {
                if (IS_LOGGING_ENABLED) {
                    Log.e(TAG, "IOException writing to file: $pathname | message: ${ioe.message}")
                }
            }
        }
    }

    protected fun removeEntryFromFile(path: String) {
        scope.launch {
            val file = File(path)
            if (!file.exists()) {
                return@launch
            }
            try {
                // The boolean from `delete` is not checked, so the completion log appears even if
                // nothing was removed.
                file.delete()
                if (IS_LOGGING_ENABLED) {
                    Log.v(TAG, "Deleting from file completed: $path")
                }
            } catch (se: SecurityException) {
                if (IS_LOGGING_ENABLED) {
                    Log.e(TAG, "SecurityException deleting file: $path | message: ${se.message}")
                }
            }
        }
    }

    open fun removeEntryWithKey(key: String) {
        if (IS_LOGGING_ENABLED) {
            Log.v(TAG, "${this.javaClass.simpleName} - remove: $key")
        }
        scope.launch {
            // Deletes the hashed file in every source, not just the first match that
            // `getEntryWithKey` would return, so copies in several sources are all removed.
            FileUtil.getDirectories(cachePath)?.forEach { source ->
                removeEntryFromFile("${source.path}/$currentDir/" + Md5Hasher.md5(key))
            }
        }
    }

    /**
     * Runs the task on the IO scope and always reports on the main thread. A cancellation reports
     * nothing, a ValsaFenException keeps its own code, and any other throwable maps to
     * CACHE_SOURCE_ERROR. The result cast is unchecked, so a null result reaches onSuccess as
     * null.
     */
    protected fun <T> run(callback: Callback<T>, task: suspend () -> Any?) {
        scope.launch {
            try {
                val result = task()
                withContext(Dispatchers.Main) {
                    callback.onSuccess(result as T?)
                }
            } catch (ce: CancellationException) {
                // do nothing
            } catch (playerError: ValsaFenException) {
                withContext(Dispatchers.Main) {
                    callback.onError(playerError.code, playerError.message)
                }
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    callback.onError(ErrorCode.CACHE_SOURCE_ERROR, e.message)
                }
            }
        }
    }
}
