/*
 * Request view whose URL, method, headers, body and timeouts a hook may reassign; respondWith
 * hands the request a ready CompleteHTTPResponse.
 */
package com.valsafen.android.api.network.http

import java.net.URL

interface InterceptableHTTPRequest : HTTPRequest {
    override var url: URL
    override var method: String
    override var headers: MutableMap<String, String>
    override var body: ByteArray?
    override var connectTimeout: Int
    override var readTimeout: Int

    fun respondWith(response: CompleteHTTPResponse)
}
