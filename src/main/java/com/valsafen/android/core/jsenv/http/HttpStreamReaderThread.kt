package com.valsafen.android.core.jsenv.http

import android.util.Log
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.util2.TheoLogger as LogSettings
import com.valsafen.mediacodec.metrics.HespMetricsCollector
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Reads data from the http response body and sends it to the js stream source.
 * Should be started after the http response is sent to the js environment.
 * Reading finishes when the source is closed (end of stream reached or error occurred).
 *
 * @param url used for logging
 * @param body flow of response body chunks
 */
class HttpStreamReaderThread(
    private val url: String,
    private val body: Flow<ByteArray>
) {
    private var sharedByteBuffer: ByteBuffer? = null
    private var jsStreamSourceBridge: JsStreamSourceBridge? = null
    @Volatile
    private var aborted: Boolean = false
    @Volatile
    private var canceledFromJs: Boolean = false
    private var started: Boolean = false
    private val ioScope = CoroutineScope(Dispatchers.IO)

    /**
     * Copies one body chunk through the shared buffer, possibly in several pieces. For a 64 KiB
     * buffer and a 150 KiB chunk, onBytes is called with 64, 64 and 22 KiB.
     */
    internal fun sendData(data: ByteArray) {
        // Paired with onDisconnect in the finally block, so every chunk is counted off again even
        // when it throws.
        AppContextHelper.getSingleTon().networkHelper.onConnect()
        try {
            var timestamp = System.currentTimeMillis()
            val buffer: ByteBuffer = sharedByteBuffer!!
            var offset = 0
            while (offset < data.size) {
                // Abort and cancel are checked before each piece, so a stop takes effect within
                // one buffer's worth of data.
                when {
                    aborted -> {
                        if (LogSettings.IS_LOGGING_ENABLED) {
                            Log.w("THEO_HTTP", "HTTP StreamReader aborted: [$url]")
                        }
                        // Thrown so the catch in start ends collection and takes the error path.
                        throw InterruptedException("aborted")
                    }
                    canceledFromJs || jsStreamSourceBridge == null -> {
                        if (LogSettings.IS_LOGGING_ENABLED) {
                            Log.w("THEO_HTTP", "HTTP StreamReader cancelled: [$url]")
                        }
                        throw InterruptedException("cancelled")
                    }
                    else -> {
                        (buffer as Buffer).rewind()
                        // The shared buffer carries the data to the js side, one chunk at a time
                        val bytesRead = (data.size - offset).coerceAtMost(buffer.remaining())
                        buffer.put(data, offset, bytesRead)
                        offset += bytesRead
                        jsStreamSourceBridge?.onBytes(bytesRead)
                        // Records the time spent writing and handing over each piece.
                        timestamp = System.currentTimeMillis().also {
                            HespMetricsCollector.getCollector().updateReadTimeMs(it - timestamp)
                        }
                    }
                }
            }
        } finally {
            AppContextHelper.getSingleTon().networkHelper.onDisconnect()
        }
    }

    @Synchronized
    fun abort() {
        aborted = true
    }

    @Synchronized
    fun cancelFromJs() {
        canceledFromJs = true
    }

    @Synchronized
    fun start(jsStreamSourceBridge: JsStreamSourceBridge) {
        // An abort before start is reported once and reading never starts.
        if (aborted) {
            if (LogSettings.IS_LOGGING_ENABLED) {
                Log.w("THEO_HTTP", "HTTP StreamReader error: [$url] - Fetch already aborted")
            }
            jsStreamSourceBridge.onError(ErrorType.ABORT, "Fetch already aborted")
            return
        }
        // A second start is ignored; the first bridge and buffer are kept.
        if (started) {
            return
        }
        this.jsStreamSourceBridge = jsStreamSourceBridge
        sharedByteBuffer = jsStreamSourceBridge.buffer
        started = true
        ioScope.launch {
            try {
                body.collect {
                    sendData(it)
                }
                // A body that an abort closed can end like a finished one.
                if (aborted) {
                    throw InterruptedException("aborted")
                }
                jsStreamSourceBridge.onClose()
            } catch (e: Exception) {
                when {
                    aborted -> {
                    }
                    canceledFromJs -> {
                    }
                    else -> {
                        if (LogSettings.IS_LOGGING_ENABLED) {
                            Log.w(
                                "THEO_HTTP",
                                "HTTP StreamReader error: [" + url + "] - " + e.message
                            )
                        }
                    }
                }
                // JS already cancelled the stream, so it gets no error; an abort is reported as
                // ABORT whatever exception ended the read.
                if (!canceledFromJs) {
                    val status = if (aborted) ErrorType.ABORT else ErrorType.fromException(e)
                    jsStreamSourceBridge.onError(status, e.message)
                }
            }
        }
    }
}
