/*
 * Holds a content-protection response's fields exactly as given to the constructor and hands each
 * back from its getter; nothing here parses, checks or changes them.
 */
package com.valsafen.android.internal.contentprotection

import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response

/**
 * A content-protection response as read back from JSON.
 */
class ResponseImpl(
    private val request: Request,
    private val url: String,
    private val status: Int,
    private val statusText: String,
    private val headers: Map<String, String>,
    private val body: ByteArray
) : Response {
    override fun getRequest() = request
    override fun getUrl() = url
    override fun getStatus() = status
    override fun getStatusText() = statusText
    override fun getHeaders() = headers
    /**
     * The same array passed in is returned, so a caller writing into it changes this response's
     * body.
     */
    override fun getBody() = body
}
