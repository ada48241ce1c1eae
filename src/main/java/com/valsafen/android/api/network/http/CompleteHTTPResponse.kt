/*
 * HTTP response that holds its whole body in memory as bytes; InterceptableHTTPRequest.respondWith
 * takes this type.
 */
package com.valsafen.android.api.network.http

import java.net.URL

class CompleteHTTPResponse(
    override val request: HTTPRequest,
    override val url: URL,
    override val headers: Map<String, String>,
    override val status: Int,
    override val statusText: String?,
    val body: ByteArray
) : HTTPResponse
