/*
 * Suspending request and response hooks; both default to no-ops, so implementers override only
 * what they need.
 */
package com.valsafen.android.api.network.http

interface HTTPInterceptor {
    suspend fun onRequest(request: InterceptableHTTPRequest) {}
    suspend fun onResponse(response: InterceptableHTTPResponse) {}
}
