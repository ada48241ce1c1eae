/*
 * Mutable description of one request, filled in before it is passed to makeRequest. The defaults
 * are a GET with no headers and no body, zero connect and read timeouts, UNKNOWN classification,
 * and cookies included.
 */
package com.valsafen.android.core.jsenv.http

import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import java.nio.ByteBuffer

class RequestOptions(var url: String) {
    var method: String = "GET"
    var headers: Array<String> = emptyArray()
    var bodyString: String? = null
    var bodyByteBuffer: ByteBuffer? = null
    var connectTimeout: Int = 0
    var readTimeout: Int = 0
    var type = RequestType.UNKNOWN
    var subType = RequestSubType.UNKNOWN
    var mediaType = RequestMediaType.UNKNOWN
    var responseType = ResponseType.UNKNOWN
    var omitCookies = false
}
