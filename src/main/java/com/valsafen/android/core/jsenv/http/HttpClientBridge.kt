/*
 * Starts HTTP requests for the js environment and hands each RequestResult to the callback
 * together with its requestId. Data URLs are decoded on the calling thread, so their callback runs
 * before makeRequest returns. Other URLs run as a RequestTask on the IO dispatcher, and the
 * callback then fires from that coroutine.
 */
package com.valsafen.android.core.jsenv.http

import android.util.Base64
import android.util.Log
import com.valsafen.android.core.jsenv.AbortController
import com.valsafen.android.internal.util2.TheoLogger as LogSettings
import com.valsafen.android.internal.network.NetworkClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

class HttpClientBridge(
    internal val network: NetworkClient
) {

    // e.g.: data:audio/mp3;base64,AAAAAAAFAAA=
    private val DATA_URL_PATTERN = "^data:.+/(.+);base64,(.*)$"
    /**
     * Group 1 is the text after the last slash that still lets the rest match, and group 2 is the
     * base64 payload; for the example above these are mp3 and the part after the comma.
     */
    private val COMPILED_DATA_URL_PATTERN = DATA_URL_PATTERN.toPattern()

    /**
     * The result is set to 200 OK before parsing, so a failed parse keeps that status and only
     * sets error.
     */
    private fun getDataResult(requestId: String, url: String): RequestResult {
        val result = RequestResult(requestId).also {
            it.url = url
            it.statusCode = 200
            it.statusText = "OK"
        }
        val matcher = COMPILED_DATA_URL_PATTERN.matcher(url)
        try {
            if (matcher.matches()) {
                val matchResult = matcher.toMatchResult()
                val mediaType = matchResult.group(1)
                val data = matchResult.group(2)
                // Headers are a flat array of name and value pairs, and Content-Type gets only the
                // captured subtype, for example mp3 rather than audio/mp3.
                result.headers = arrayOf("Content-Type", mediaType!!)
                // The body is the base64 text after the comma decoded to its bytes, sent as a
                // single chunk.
                val bytes = Base64.decode(data!!, Base64.DEFAULT)
                result.bodyStreamReaderThread = HttpStreamReaderThread(url, flowOf(bytes))
            } else {
                if (LogSettings.IS_LOGGING_ENABLED) {
                    Log.w("THEO_HTTP", "Failed to parse data url.")
                }
                result.error = Exception("Failed to parse data url.")
            }
        } catch (e: Exception) {
            if (LogSettings.IS_LOGGING_ENABLED) {
                Log.w("THEO_HTTP", "Failed to extract data from data url: ${e.message}")
            }
            result.error = e
        }
        return result
    }

    fun makeRequest(options: RequestOptions, requestId: String, callback: RequestResultCallback): AbortController {
        val abortController = AbortController()
        when {
            options.url.startsWith("data:") -> {
                val result = getDataResult(requestId, options.url)
                callback.onComplete(requestId, result)
            }
            else -> {
                // Each network request gets a fresh scope. The abortController returned to the
                // caller is the one handed to RequestTask.
                CoroutineScope(Dispatchers.IO).launch {
                    val result = RequestTask(options, requestId, abortController, network).execute()
                    callback.onComplete(requestId, result)
                }
            }
        }
        return abortController
    }
}
