package com.valsafen.android.internal.player.progressive

import android.content.Context
import android.media.MediaDataSource
import android.net.Uri
import android.util.Log

import com.valsafen.android.internal.http.HttpRequest
import com.valsafen.android.internal.mediadata.MediaDataBuffer
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.util2.LongRanges
import com.valsafen.android.internal.util2.TheoLogger

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import kotlin.math.min

import java.io.FileNotFoundException
import java.io.IOException
import java.net.URL

/**
 * MediaDataSource backed by a local buffer that is filled over HTTP, fetching the needed byte
 * range on demand when a read hits data not yet downloaded.
 */
internal class ProgressiveMediaDataSource @Throws(FileNotFoundException::class) constructor(
        context: Context,
        private val network: NetworkClient,
        private val uri: Uri,
        private val headers: Map<String, String>?,
        private val readyListener: OnReadyListener
) : MediaDataSource() {

    private val ioScope = CoroutineScope(Dispatchers.IO)

    private val data = MediaDataBuffer(context)
    // Written by the download on an IO thread and read by readAt on the player's thread.
    @Volatile
    private var fetchedRanges = LongRanges.empty()
    /**
     * -1 means the size is still unknown; readAt then treats the stream as having no end.
     */
    @Volatile
    private var contentSize: Long = -1

    private var request: HttpRequest? = null
    private var currentFetchJob: Job? = null

    /**
     * The two notified flags are only ever set, so each threshold callback fires at most once per
     * instance.
     */
    private var isBuffering = false
    private var notifiedOnHasFutureData = false
    private var notifiedOnHasEnoughData = false

    interface OnReadyListener {
        fun onHasFutureData()
        fun onHasEnoughData()
        fun onBufferingStart()
        fun onBufferingEnd()
        fun onError(exception: Exception)
    }

    fun fetchFrom(position: Long) {
        var pos = position
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.d(TAG, "fetchFrom: $pos")
        }

        // Only one fetch runs at a time, so a new request first stops the previous job and closes
        // its request.
        cancelFetch()

        val url = URL(uri.toString())
        val combinedHeaders = headers?.toMutableMap() ?: mutableMapOf()

        if (pos > 0) {
            //Fetch appropriate range...
            val hasRangeAtPos = fetchedRanges.find(pos)
            // Ranges are inclusive, so starting at the range's last byte refetches one byte. For
            // example, with 0..999 fetched, pos 500 becomes 999.
            pos = hasRangeAtPos?.last ?: pos

            val nextRange = fetchedRanges.nextRange(pos)
            // The end is the next cached range's start, so the download stops where cached data
            // resumes. For example, with ranges 0..999 and 5000..8999, pos 2000 sends
            // "bytes=2000-5000". With no next range the header stays open-ended.
            combinedHeaders["Range"] = "bytes=$pos-${nextRange?.start ?: ""}"
        }

        val request = network.createInterceptableRequest("GET", url, combinedHeaders)
        this.request = request

        //Fetch from data until we've come to an end or exceed the predicted ranges...
        currentFetchJob = ioScope.launch {
            request.use {
                try {
                    val response = request.open()

                    when (response.status) {
                        206 -> {
                            //Partial content...
                            val contentRange = response.headers["Content-Range"]
                            contentRange?.let { range ->
                                val sepIndex = range.indexOf('/')
                                if (sepIndex >= 0) {
                                    val sizeString = range.substring(sepIndex + 1)
                                    // "bytes 2000-5000/9000" gives 9000. A non-numeric total such
                                    // as "*" keeps the previous size.
                                    sizeString.toLongOrNull()?.let { contentSize = it }

                                    if (TheoLogger.IS_LOGGING_ENABLED) {
                                        Log.d(TAG, "fetchFrom - contentSize: $contentSize")
                                    }
                                }
                            }
                        }
                        in 200..299 -> {
                            //If we received 200 instead of the expected 206, then the "Range" header is not supported by the server.
                            //We'll just assume we're receiving everything from 0 to the end then...
                            if (pos > 0) {
                                // The server ignored Range and sends the whole file, so received
                                // bytes are recorded from offset 0.
                                pos = 0
                            }

                            //Full content available...
                            val contentLength = response.headers["Content-Length"]

                            val length = contentLength?.toLongOrNull()
                            length?.let { contentSize = it }

                            if (TheoLogger.IS_LOGGING_ENABLED) {
                                Log.d(TAG, "fetchFrom - contentLength: $length")
                            }
                        }
                        else -> {
                            //Error
                            throw IOException("Error while loading $uri, status code: ${response.status}")
                        }
                    }

                    //Seek to position (also to 0, where the writer may stand elsewhere)...
                    data.seek(pos)

                    var receivedPosition = pos

                    response.getBodyAsFlow().collect {
                        // For example, a 4096-byte chunk at receivedPosition 2000 records
                        // 2000..6095.
                        val receivedRange = receivedPosition until receivedPosition + it.size
                        // Stops writing as soon as this job is cancelled by a newer fetch or by
                        // close. Checked under the buffer's lock, which the newer fetch's seek
                        // takes too, so a cancelled job never writes after that seek.
                        synchronized(data) {
                            ensureActive()
                            data.put(it)
                            fetchedRanges = fetchedRanges.insert(receivedRange)
                        }

                        //Update position
                        receivedPosition += it.size

                        if (TheoLogger.IS_LOGGING_ENABLED) {
                            Log.v(TAG, "fetchFrom received: ${receivedRange.first} -> ${receivedRange.last}")
                        }

                        notifyBufferThresholds()
                    }

                    fetchedRanges.forEachIndexed { i, range ->
                        if (TheoLogger.IS_LOGGING_ENABLED) {
                            Log.d(TAG, "fetchFrom - fetchedRanges[$i]: ${range.first} -> ${range.last}")
                        }
                    }
                } catch (e: CancellationException) {
                    //Can occur if the request is cancelled, ie. seeking.
                    throw e
                } catch (e: IOException) {
                    readyListener.onError(e)
                } catch (e: Exception) {
                    // Other failures are wrapped so the listener always receives an IOException.
                    readyListener.onError(IOException(e))
                }
            }
        }
    }

    private fun notifyBufferThresholds() {
        // While contentSize is -1 both limits are negative, so the first non-empty chunk fires
        // both callbacks.
        if (!notifiedOnHasFutureData && data.size() > 0.01 * contentSize) {
            //We're buffered by 1%: we can start playback...
            notifiedOnHasFutureData = true
            readyListener.onHasFutureData()
        }
        if (!notifiedOnHasEnoughData && data.size() > 0.9 * contentSize) {
            //We're buffered by 90%: we can show the data as ready...
            notifiedOnHasEnoughData = true
            readyListener.onHasEnoughData()
        }
    }

    private fun cancelFetch() {
        currentFetchJob?.cancel()
        currentFetchJob = null

        request?.close()
        request = null
    }

    override fun close() {
        cancelFetch()
        // After the scope is cancelled, later fetchFrom calls launch no work.
        ioScope.cancel()

        data.clear()
    }

    /**
     * Synchronized so that concurrent reads cannot start competing fetches. runBlocking blocks the
     * caller until the data is present.
     */
    @Synchronized
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        return runBlocking {
            if (contentSize == -1L || position < contentSize) {
                // Clipped to the known end. For example, with size 9000, position 8900 and size
                // 4096, it waits only for 8900..8999.
                // With the size unknown there is no end to clip to.
                val range = position until if (contentSize < 0) position + size else min(contentSize, position + size)

                if (fetchedRanges.containsRange(range)) {
                    if (TheoLogger.IS_LOGGING_ENABLED) {
                        Log.v(TAG, "readAt: enough data from: $position, size: $size")
                    }
                    //Immediately read from our data...
                    data.readAt(position, buffer, offset, size)
                } else {
                    if (TheoLogger.IS_LOGGING_ENABLED) {
                        Log.d(TAG, "readAt: not enough data from: $position, size: $size")
                    }
                    //Start buffering...
                    fetchFrom(position)

                    if (!isBuffering) {
                        isBuffering = true
                        readyListener.onBufferingStart()
                    }
                    if (TheoLogger.IS_LOGGING_ENABLED) {
                        Log.d(TAG, "readAt: delaying until requested range is available..")
                    }
                    //Suspend until requested range is available...
                    while (!fetchedRanges.containsRange(range)) {
                        delay(200)
                        // Stops waiting once the fetch has finished, failed or been cancelled, so
                        // a read never blocks forever. It then reads whatever the buffer holds.
                        if (currentFetchJob?.isActive != true) {
                            break
                        }
                    }

                    if (isBuffering) {
                        isBuffering = false
                        readyListener.onBufferingEnd()
                    }

                    //Read from our data...
                    data.readAt(position, buffer, offset, size)
                }
            } else {
                //End of file reached.
                -1
            }
        }
    }

    @Synchronized
    override fun getSize(): Long {
        return contentSize
    }
}

private const val TAG = "THEO_MediaDataSource"
