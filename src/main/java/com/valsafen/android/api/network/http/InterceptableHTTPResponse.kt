package com.valsafen.android.api.network.http

import java.net.URL

/**
 * A response that an interceptor may change: its url, headers and status, and its body, whole
 * through [onBody] or chunk by chunk through [onChunk].
 */
interface InterceptableHTTPResponse : HTTPResponse {
    override var url: URL
    override var headers: MutableMap<String, String>
    override var status: Int
    override var statusText: String?

    fun onBody(bodyInterceptor: BodyInterceptor)

    fun onChunk(chunkInterceptor: ChunkInterceptor)
}
