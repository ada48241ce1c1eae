package com.valsafen.android.api.network.http

/**
 * Rewrites a response body as a whole.
 */
interface BodyInterceptor {
    suspend fun onBody(body: ByteArray): ByteArray
}
