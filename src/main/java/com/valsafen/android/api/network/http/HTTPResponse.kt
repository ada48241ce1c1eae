package com.valsafen.android.api.network.http

import java.net.URL

/**
 * The answer to an HTTP request of the player.
 */
interface HTTPResponse {
    val request: HTTPRequest
    val url: URL
    val headers: Map<String, String>
    val status: Int
    val statusText: String?
}
