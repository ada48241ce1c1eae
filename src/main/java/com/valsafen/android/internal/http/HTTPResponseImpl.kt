/*
 * Wraps a received response whose body can be taken exactly once, either as bytes, as a chunk
 * flow, as an input stream, or by moving it into an editable InterceptableHTTPResponseImpl.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.HTTPResponse
import kotlinx.coroutines.flow.Flow
import java.io.IOException
import java.io.InputStream
import java.net.URL

internal class HTTPResponseImpl(
    override val request: HTTPRequest,
    override val url: URL,
    override val headers: Map<String, String>,
    override val status: Int,
    override val statusText: String?,
    body: ResponseBody,
) : HTTPResponse {

    /**
     * Set to null by takeBody, and all four body accessors go through takeBody, so any second read
     * of any kind throws.
     */
    private var body: ResponseBody? = body

    fun takeBody(): ResponseBody {
        return this.body
            ?.also { this.body = null }
            ?: error("Response body already consumed")
    }

    suspend fun getBody(): ByteArray {
        return takeBody().toByteArray()
    }

    fun getBodyAsFlow(chunkSize: Int = 65536): Flow<ByteArray> {
        return takeBody().toFlow(chunkSize)
    }

    @Throws(IOException::class)
    fun getBodyAsStream(bufferSize: Int = 65536): InputStream {
        return takeBody().toInputStream(bufferSize)
    }

    /**
     * Moves the body out, so this object can no longer read it, and copies the headers into a new
     * mutable map.
     */
    fun toInterceptable(): InterceptableHTTPResponseImpl {
        return InterceptableHTTPResponseImpl(
            request = request,
            url = url,
            headers = headers.toMutableMap(),
            status = status,
            statusText = statusText,
            body = takeBody(),
        )
    }

}
