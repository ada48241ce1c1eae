/*
 * Adapts a callback-style body hook to the suspending onBody. onBody creates a
 * CompletableDeferred, passes onBodyAsync a callback built from it, and then suspends. It returns
 * the bytes once that deferred completes.
 */
package com.valsafen.android.api.network.http

import kotlinx.coroutines.CompletableDeferred

import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.api.util.deferredToCallback

interface JavaBodyInterceptor : BodyInterceptor {

    override suspend fun onBody(body: ByteArray): ByteArray =
            CompletableDeferred<ByteArray>()
                    .apply { onBodyAsync(body, deferredToCallback(this)) }
                    .await()

    fun onBodyAsync(body: ByteArray, callback: JavaCallback<ByteArray>)
}
