package com.valsafen.android.core.jsenv.http

import com.valsafen.android.core.jsenv.AbortController
import com.valsafen.android.internal.network.NetworkClient
import java.net.URL
import kotlin.concurrent.thread

/**
 * Runs one fetch of the JavaScript core through the network client and turns the response into
 * a [RequestResult] whose body is read by an [HttpStreamReaderThread].
 */
internal class RequestTask(
    private val options: RequestOptions,
    private val requestId: String,
    private val abortController: AbortController,
    private val network: NetworkClient
) {
    suspend fun execute(): RequestResult {
        val result = RequestResult(requestId).also { it.url = options.url }
        try {
            // The headers come as a flat array of name, value pairs.
            val headers = options.headers.toList().chunked(2).filter { it.size == 2 }
                .filterNot { options.omitCookies && it[0].equals("Cookie", ignoreCase = true) }
                .associate { it[0] to it[1] }
            val body = options.bodyString?.encodeToByteArray() ?: options.bodyByteBuffer?.let {
                val buffer = it.duplicate()
                buffer.rewind()
                ByteArray(buffer.remaining()).also { bytes -> buffer.get(bytes) }
            }
            val request = network.createInterceptableRequest(
                options.method, URL(options.url), headers, body, options.type, options.subType,
                options.mediaType, options.responseType, options.connectTimeout, options.readTimeout
            )
            // The JDK's disconnect waits for a read in progress, so it runs on a thread of its own.
            abortController.onAbort { thread { request.close() } }
            val response = request.open()
            result.statusCode = response.status
            result.statusText = response.statusText
            result.url = response.url.toString()
            result.headers = response.headers.flatMap { listOf(it.key, it.value) }.toTypedArray()
            val reader = HttpStreamReaderThread(result.url!!, response.getBodyAsFlow())
            abortController.onAbort { reader.abort() }
            result.bodyStreamReaderThread = reader
        } catch (e: Exception) {
            result.error = e
            result.errorType = if (abortController.isAborted) ErrorType.ABORT else ErrorType.fromException(e)
        }
        return result
    }
}
