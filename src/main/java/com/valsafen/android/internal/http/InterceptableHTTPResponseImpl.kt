/*
 * Holds a received response while interceptors rewrite its URL, headers, status, status text or
 * body, then produces a read-only HTTPResponseImpl. onBody and onChunk do not run anything when
 * called. Each wraps the current body flow in a new one, so interceptors stack in call order and
 * run only when the final body is read.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.BodyInterceptor
import com.valsafen.android.api.network.http.ChunkInterceptor
import com.valsafen.android.api.network.http.HTTPRequest
import com.valsafen.android.api.network.http.InterceptableHTTPResponse
import com.valsafen.android.internal.util2.toByteArray
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import java.net.URL

internal class InterceptableHTTPResponseImpl(
    override val request: HTTPRequest,
    url: URL,
    headers: MutableMap<String, String>,
    status: Int,
    statusText: String?,
    private val body: ResponseBody,
) : InterceptableHTTPResponse {

    /**
     * Null until getBodyFlow or an interceptor sets it, and from then on it holds the outermost
     * flow over the original body.
     */
    private var bodyFlow: Flow<ByteArray>? = null

    private var locked = false

    override var url: URL = url
        set(value) {
            ensureNotLocked()
            field = value
        }

    override var headers: MutableMap<String, String> = headers
        set(value) {
            ensureNotLocked()
            field = value
        }

    override var status: Int = status
        set(value) {
            ensureNotLocked()
            field = value
        }

    override var statusText: String? = statusText
        set(value) {
            ensureNotLocked()
            field = value
        }

    fun ensureNotLocked() {
        if (locked) {
            error("Cannot modify response after response interceptor has returned")
        }
    }

    /**
     * With no flow, the original body is returned unchanged and keeps its stream form. Otherwise
     * the flow is wrapped in the original body's scope.
     */
    fun takeBodyOrFlow(): ResponseBody {
        return bodyFlow?.let {
            ResponseBody.FlowBody(it, body.scope)
        } ?: body
    }

    fun getBodyFlow(): Flow<ByteArray> {
        // Note: if an interceptor was used, it will have set bodyFlow,
        // in all other cases we still have an untouched body instance
        return bodyFlow ?: body.toFlow(65536).also {
            bodyFlow = it
        }
    }

    internal fun finish(): HTTPResponseImpl {
        if (locked) {
            error("Response has already been consumed")
        } else {
            locked = true
        }
        return HTTPResponseImpl(
            request = request,
            url = url,
            headers = headers,
            status = status,
            statusText = statusText,
            body = takeBodyOrFlow(),
        )
    }

    override fun onBody(bodyInterceptor: BodyInterceptor) {
        ensureNotLocked()
        // The current flow is read before it is replaced, so the new interceptor sees the output
        // of every earlier one.
        val previousBody = getBodyFlow()
        bodyFlow = flow {
            // The whole upstream is collected into one array first and emitted as a single chunk.
            // Any onChunk added later therefore receives that one chunk.
            val body = previousBody.toByteArray()
            val newBody = bodyInterceptor.onBody(body)
            emit(newBody)
        }
    }

    override fun onChunk(chunkInterceptor: ChunkInterceptor) {
        ensureNotLocked()
        val previousBody = getBodyFlow()
        // Each upstream chunk goes through onChunk and is emitted at once, without buffering.
        bodyFlow = ChunkFlow(previousBody, chunkInterceptor)
    }

    private class ChunkFlow(
        private val previous: Flow<ByteArray>,
        private val interceptor: ChunkInterceptor,
    ) : Flow<ByteArray> {
        override suspend fun collect(collector: FlowCollector<ByteArray>) {
            previous.collect(ChunkCollector(collector, interceptor))
        }

        private class ChunkCollector(
            private val collector: FlowCollector<ByteArray>,
            private val interceptor: ChunkInterceptor,
        ) : FlowCollector<ByteArray> {
            /**
             * The interceptor's result replaces the chunk, and its size may differ from the
             * original.
             */
            override suspend fun emit(value: ByteArray) {
                collector.emit(interceptor.onChunk(value))
            }
        }
    }

}
