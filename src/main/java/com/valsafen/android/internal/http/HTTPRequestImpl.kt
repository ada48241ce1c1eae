/*
 * Holds a mutable HTTP request that an interceptor may edit, then freezes it. Every property
 * setter and respondWith call ensureUnlocked first, so edits work only until finish runs. finish
 * sets the lock and then passes the final method, URL, headers, body, any response set through
 * respondWith, and both timeouts to the given HttpRequest in one update call.
 */
package com.valsafen.android.internal.http

import com.valsafen.android.api.network.http.CompleteHTTPResponse
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.network.http.RequestMediaType
import com.valsafen.android.api.network.http.RequestSubType
import com.valsafen.android.api.network.http.RequestType
import com.valsafen.android.api.network.http.ResponseType
import java.net.URL

internal class HTTPRequestImpl(
    method: String,
    url: URL,
    headers: Map<String, String>,
    body: ByteArray? = null,
    override val type: RequestType = RequestType.UNKNOWN,
    override val subType: RequestSubType = RequestSubType.UNKNOWN,
    override val mediaType: RequestMediaType = RequestMediaType.UNKNOWN,
    override val responseType: ResponseType = ResponseType.UNKNOWN,
    connectTimeout: Int = 30_000,
    readTimeout: Int = 30_000,
) : InterceptableHTTPRequest {

    /**
     * Set only by finish and never cleared, so the request is read-only afterwards and can be
     * finished only once.
     */
    private var locked = false

    /**
     * Stays null unless respondWith is called, and finish forwards it as is.
     */
    private var response: CompleteHTTPResponse? = null

    override var method: String = method
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var url: URL = url
        set(value) {
            ensureUnlocked()
            field = value
        }

    /**
     * Copied from the constructor map, so edits here never change the caller's map.
     */
    override var headers: MutableMap<String, String> = headers.toMutableMap()
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var body: ByteArray? = body
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var connectTimeout: Int = connectTimeout
        set(value) {
            ensureUnlocked()
            field = value
        }

    override var readTimeout: Int = readTimeout
        set(value) {
            ensureUnlocked()
            field = value
        }

    fun ensureUnlocked() {
        if (locked) {
            error("Cannot modify request after request interceptor has returned")
        }
    }

    /**
     * The lock is checked and set before update, so a second finish throws IllegalStateException
     * and update never runs twice.
     */
    internal fun finish(request: HttpRequest) {
        if (locked) {
            error("Request has already been consumed")
        } else {
            locked = true
        }
        request.update(method, url, headers, body, response, connectTimeout, readTimeout)
    }

    /**
     * A later call replaces an earlier response, and after finish it throws instead.
     */
    override fun respondWith(response: CompleteHTTPResponse) {
        ensureUnlocked()
        this.response = response
    }

}
