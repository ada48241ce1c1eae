/*
 * Runs one HTTP request through a list of interceptors. open builds an HTTPRequestImpl from the
 * current fields, passes it to each interceptor's onRequest, then calls request.finish with this
 * object. If a response has been set, it is used instead of the network; otherwise fetch uses
 * HttpURLConnection on the IO dispatcher. When there are interceptors, the response is made
 * interceptable, passed to each onResponse and finished. close disconnects the connection fetch
 * opened, if any.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.net.HttpURLConnection
import java.net.URL

/**
 * One HTTP request. [open] runs the interceptors' onRequest, then either takes the response that
 * one of them gave with respondWith or fetches it, and runs their onResponse on it.
 */
class HttpRequest(
    private var method: String,
    private var url: URL,
    private var headers: Map<String, String>,
    private var body: ByteArray? = null,
    private val type: RequestType = RequestType.UNKNOWN,
    private val subType: RequestSubType = RequestSubType.UNKNOWN,
    private val mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
    private val responseType: ResponseType = ResponseType.UNKNOWN,
    private var connectTimeout: Int = 30_000,
    private var readTimeout: Int = 30_000,
    private val interceptors: List<HTTPInterceptor> = emptyList(),
) : Closeable {
    /**
     * In this class only update sets this field. When it is set, open uses it and no connection is
     * made.
     */
    private var response: CompleteHTTPResponse? = null
    /**
     * This is kept so close can disconnect it; it stays null until fetch runs.
     */
    private var connection: HttpURLConnection? = null

    /**
     * All seven fields are replaced at once, so a caller must pass the current value of any field
     * it means to keep.
     */
    internal fun update(
        method: String,
        url: URL,
        headers: Map<String, String>,
        body: ByteArray?,
        response: CompleteHTTPResponse?,
        connectTimeout: Int,
        readTimeout: Int
    ) {
        this.method = method
        this.url = url
        this.headers = headers
        this.body = body
        this.response = response
        this.connectTimeout = connectTimeout
        this.readTimeout = readTimeout
    }

    internal suspend fun open(): HTTPResponseImpl {
        val request = HTTPRequestImpl(
            method, url, headers, body, type, subType, mediaType, responseType, connectTimeout, readTimeout
        )
        // Interceptors run in list order on the same request object, so each sees the changes made
        // by the ones before it.
        interceptors.forEach { it.onRequest(request) }
        // finish is called before response is read, since only update can have set it.
        request.finish(this)
        val stub = response
        val raw = if (stub != null) {
            // A stubbed body becomes a one-item flow of its bytes, and its url, headers and status
            // pass through as given.
            HTTPResponseImpl(request, stub.url, stub.headers, stub.status, stub.statusText, ResponseBody.FlowBody(flowOf(stub.body)))
        } else {
            // The blocking connection work runs on the IO dispatcher, so a caller on the main
            // thread is not blocked.
            withContext(Dispatchers.IO) { fetch(request) }
        }
        // With no interceptors, the raw response is returned without being made interceptable.
        if (interceptors.isEmpty()) {
            return raw
        }
        val interceptable = raw.toInterceptable()
        interceptors.forEach { it.onResponse(interceptable) }
        return interceptable.finish()
    }

    private fun fetch(request: HTTPRequestImpl): HTTPResponseImpl {
        // The connection is stored before it is used, so close can reach it.
        val connection = (url.openConnection() as HttpURLConnection).also { connection = it }
        connection.requestMethod = method
        connection.connectTimeout = connectTimeout
        connection.readTimeout = readTimeout
        headers.forEach { (key, value) -> connection.setRequestProperty(key, value) }
        // A null body sends nothing. An empty array still turns on output and writes zero bytes.
        body?.let { bytes ->
            connection.doOutput = true
            connection.outputStream.use { it.write(bytes) }
        }
        val status = connection.responseCode
        // HttpURLConnection gives a body for status 400 and above through errorStream, so a 404 is
        // read from there and a 200 from inputStream. errorStream can be null, and then an empty
        // body is used.
        val stream = if (status >= 400) connection.errorStream else connection.inputStream
        // The null key holds the status line, so it is dropped. Repeated headers are joined with a
        // comma and a space: two values "a" and "b" become "a, b".
        val responseHeaders = connection.headerFields
            .filterKeys { it != null }
            .mapValues { it.value.joinToString(", ") }
        // The URL is read back from the connection, which after a followed redirect is the final
        // URL rather than the one requested.
        return HTTPResponseImpl(
            request,
            connection.url,
            responseHeaders,
            status,
            connection.responseMessage,
            ResponseBody.StreamBody(stream ?: ByteArrayInputStream(ByteArray(0)))
        )
    }

    override fun close() {
        // This does nothing when fetch never ran, as with a stubbed response.
        connection?.disconnect()
    }
}
