package com.valsafen.android.api.network.http

import java.net.URL

/**
 * An HTTP request of the player, with what the player fetches it for.
 */
interface HTTPRequest {
    val url: URL
    val method: String
    val headers: Map<String, String>
    val body: ByteArray?
    val connectTimeout: Int
    val readTimeout: Int
    val type: RequestType
    val subType: RequestSubType
    val mediaType: RequestMediaType
    val responseType: ResponseType
}
