package com.valsafen.android.internal.network

import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import com.valsafen.android.internal.http.HttpRequest
import java.net.URL
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The player's network: the HTTP interceptors that the app and the player register, and the
 * requests that go through them.
 */
class NetworkClient {
    private val interceptors = CopyOnWriteArrayList<HTTPInterceptor>()

    fun addHTTPInterceptor(interceptor: HTTPInterceptor) {
        interceptors.addIfAbsent(interceptor)
    }

    fun removeHTTPInterceptor(interceptor: HTTPInterceptor) {
        interceptors.remove(interceptor)
    }

    /**
     * A request that the interceptors registered at this moment see, in the order they were added.
     */
    fun createInterceptableRequest(
        method: String,
        url: URL,
        headers: Map<String, String>,
        body: ByteArray? = null,
        type: RequestType = RequestType.UNKNOWN,
        subType: RequestSubType = RequestSubType.UNKNOWN,
        mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
        responseType: ResponseType = ResponseType.UNKNOWN,
        connectTimeout: Int = 30_000,
        readTimeout: Int = 30_000,
    ): HttpRequest = HttpRequest(
        method, url, headers, body, type, subType, mediaType, responseType, connectTimeout, readTimeout, interceptors.toList()
    )
}
