/*
 * Adapts a callback-style chunk hook to the suspending onChunk. onChunk creates a
 * CompletableDeferred, passes onChunkAsync a callback built from it, and stays suspended. It
 * returns the chunk bytes once the callback completes the deferred.
 */
package com.valsafen.android.api.network.http

import kotlinx.coroutines.CompletableDeferred

import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.api.util.deferredToCallback

interface JavaChunkInterceptor : ChunkInterceptor {

    override suspend fun onChunk(chunk: ByteArray): ByteArray =
            CompletableDeferred<ByteArray>()
                    .apply { onChunkAsync(chunk, deferredToCallback(this)) }
                    .await()

    fun onChunkAsync(chunk: ByteArray, callback: JavaCallback<ByteArray>)
}
