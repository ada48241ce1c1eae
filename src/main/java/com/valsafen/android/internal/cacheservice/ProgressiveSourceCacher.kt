/*
 * Downloads the first URL of a progressive source into a file in persistent storage and reports
 * progress to a listener. start launches run, which reports LOADING, opens the task's file and
 * launches fetch; the Job that fetch returns is kept so that pause can cancel it. fetch resumes
 * from the bytes already on disk with a Range request, appends each body chunk and updates the
 * byte counters that the getters read. Listener callbacks are posted to the Main dispatcher. init
 * must run before start or the remove methods, because they read lateinit fields.
 */
package com.valsafen.android.internal.cacheservice

import com.valsafen.android.api.cache.CachingParameters
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.core.cache.PersistentStorage
import com.valsafen.android.core.cache.SourceCacher
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.core.jsenv.http.HttpClientBridge
import com.valsafen.android.core.player.TimeRanges
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.util2.FileUtil
import com.valsafen.mediacodec.bridge.MediaControllerFactory

import java.io.File
import java.io.IOException
import java.net.URL
import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class ProgressiveSourceCacher(private val network: NetworkClient) : SourceCacher {

    private lateinit var id: String
    private lateinit var source: SourceDescription
    private lateinit var storage: PersistentStorage

    /**
     * Every launch in this class runs on the IO dispatcher, except listener callbacks, which
     * notify moves to Main.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * A value of -1 means unknown, both here and in totalBytes, until a response sets them or
     * resetState puts them back.
     */
    private var mediaDuration: Double = -1.0
    private var totalBytes: Long = -1
    private var cachedBytes: Long = 0
    private var cachedSeconds: Double = 0.0
    private var eventsListener: SourceCacher.EventsListener? = null
    /**
     * This is the download coroutine, not the one start launches; pause cancels it and clears it.
     */
    private var cachingJob: Job? = null

    override fun init(
        id: String,
        source: SourceDescription,
        parameters: CachingParameters,
        httpClientBridge: HttpClientBridge,
        mediaControllerFactory: MediaControllerFactory
    ) {
        this.id = id
        this.source = source

        this.storage = AppContextHelper.getSingleTon().persistentStorage
    }

    override fun start() {
        // run returns as soon as it has launched fetch, so this outer coroutine ends long before
        // the download does.
        scope.launch { run() }
    }

    override fun pause() {
        // Cancelling makes ensureActive in fetch throw, which is reported as IDLE. The bytes
        // already written stay on disk, so a later start resumes from them.
        cachingJob?.cancel()
        cachingJob = null
    }

    override fun renew(configuration: DRMConfiguration?) {
        // no-op
    }

    override fun removeFiles() {
        scope.launch {
            // Stored copies are keyed by the first source's URL. The counters are reset afterwards
            // so that the getters report unknown sizes and nothing cached.
            storage.progressives.removeWithKey(source.sources[0].src)
            resetState()
            notify { listener -> listener.onStateChange(CachingTaskStatus.EVICTED) }
        }
    }

    override fun removeAll() {
        scope.launch {
            // removeFiles launches its own coroutine, so this entry removal does not wait for the
            // files to be gone.
            removeFiles()
            storage.cachingTasks.removeEntryWithKey(id)
        }
    }

    override fun getBytes(): Double {
        return totalBytes.toDouble()
    }

    override fun getBytesCached(): Double {
        return cachedBytes.toDouble()
    }

    /**
     * Time ranges are not tracked, so this always reports zero ranges.
     */
    override fun getCached(): TimeRanges {
        return EmptyTimeRanges()
    }

    override fun getDuration(): Double {
        return mediaDuration
    }

    override fun getPercentageCached(): Double {
        // The result is a fraction, not a percentage: 2500 of 5000 bytes gives 0.5. An unknown
        // total (-1) gives 0.0.
        return if (totalBytes <= 0) 0.0 else cachedBytes.toDouble() / totalBytes
    }

    override fun getSecondsCached(): Double {
        return cachedSeconds
    }

    override fun setEventsListener(eventsListener: SourceCacher.EventsListener?) {
        this.eventsListener = eventsListener
    }

    /**
     * The listener is captured now, but the block runs later on Main. With no listener set, the
     * event is dropped.
     */
    private fun notify(block: (eventsListener: SourceCacher.EventsListener) -> Unit) {
        eventsListener?.also {
            scope.launch(Dispatchers.Main) {
                block.invoke(it)
            }
        }
    }

    private fun resetState() {
        mediaDuration = -1.0
        totalBytes = -1
        cachedBytes = 0
        cachedSeconds = 0.0
    }

    internal class EmptyTimeRanges() : TimeRanges {
        override fun getLength(): Int {
            return 0
        }

        override fun getStart(index: Int): Double {
            return 0.0
        }

        override fun getEnd(index: Int): Double {
            return 0.0
        }
    }

    private suspend fun run() {
        notify { listener ->
            listener.onStateChange(CachingTaskStatus.LOADING)
        }
        val src = source.sources.get(0).src
        val sourceHeaders = source.sources.get(0).headers ?: emptyMap()

        // The task's own file, under its id, resumes from what it holds (nothing when it is new);
        // another task's copy of the same source is not this task's to write.
        val destination: File = storage.progressives.createFile(id, src)

        cachingJob = fetch(src, destination, sourceHeaders)
    }

    private fun fetch(src: String, destination: File, sourceHeaders: Map<String, String>): Job {
        return scope.launch {
            try {
                val headers = sourceHeaders.toMutableMap()
                // With 1000 bytes on disk, the request asks for "bytes=1000-", which is the rest
                // of the file.
                val currentLength = destination.length()
                if (currentLength > 0) {
                    headers["Range"] = "bytes=${currentLength}-"
                }

                val requestContext =
                    network.createInterceptableRequest("GET", URL(src), headers)
                val response = requestContext.open()
                val responseHeaders = response.headers
                // The header name is matched without regard to case, and the first match wins. A
                // value that is not a number counts as missing.
                val contentLength = responseHeaders.entries.firstOrNull { it.key.equals("Content-Length", true) }?.value?.toLongOrNull()
                val responseCode = response.status
                // An error reply's body is not the media.
                if (responseCode >= 400) {
                    throw IOException("The server answered $responseCode.")
                }

                // With a honoured range, Content-Length is only the remainder, so 1000 on disk
                // plus 4000 sent gives 5000. A missing or unparsable Content-Length leaves the total
                // unknown (-1).
                totalBytes = contentLength?.let { currentLength + it } ?: -1
                cachedBytes = currentLength

                // A 200 answer to a range request carries the whole body, not the remainder. For
                // example, with 1000 bytes on disk and a Content-Length of 5000, the file is
                // emptied, the total becomes 5000 and the cached count restarts at 0.
                if (currentLength > 0 && responseCode == 200) {
                    // our original request was a range request and the server is not supporting it
                    // the returned content length will indicate the full size, let's replace the current cached file
                    FileUtil.write(destination, ByteArray(0), false)
                    totalBytes = contentLength ?: -1
                    cachedBytes = 0
                }

                var lastProgressEventTime = 0L;
                var progressPending = false
                response.getBodyAsFlow().collect { chunk ->
                    ensureActive()
                    storage.progressives.append(destination, chunk)
                    cachedBytes += chunk.size

                    // progress events are throttled to at most one per 100 ms
                    val now = System.currentTimeMillis()
                    // lastProgressEventTime starts at 0, so the first chunk always fires an event.
                    // After an event at 1000 ms, a chunk at 1050 ms is skipped and one at 1120 ms
                    // fires.
                    progressPending = (now - lastProgressEventTime < 100)
                    if (!progressPending) {
                        notify { listener -> listener.onProgress() }
                        lastProgressEventTime = now
                    }
                }
                // If the last chunk was skipped by the throttle, this sends one final event so
                // listeners see the final byte count.
                if (progressPending) notify { listener -> listener.onProgress() }
                notify { listener -> listener.onStateChange(CachingTaskStatus.DONE) }
            } catch (e: CancellationException) {
                notify { listener -> listener.onStateChange(CachingTaskStatus.IDLE) }
            } catch (e: Exception) {
                val error = CachingTaskError(
                    ErrorCode.CACHE_SOURCE_ERROR,
                    e.message ?: "An error occurred while caching."
                )
                notify { listener -> listener.onError(error) }
            }
        }
    }
}
