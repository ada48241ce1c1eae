package com.valsafen.android.api.network.http

/**
 * Rewrites a response body one chunk at a time.
 */
interface ChunkInterceptor {
    suspend fun onChunk(chunk: ByteArray): ByteArray
}
