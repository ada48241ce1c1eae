/*
 * Lets callback-style code implement HTTPInterceptor. Each suspending hook creates a
 * CompletableDeferred<Void?>, hands onRequestAsync or onResponseAsync a callback built from it,
 * and suspends until the deferred completes. Void? carries no value; it only signals that the
 * async hook has finished with the request or response.
 */
package com.valsafen.android.api.network.http

import kotlinx.coroutines.CompletableDeferred

import com.valsafen.android.api.util.JavaCallback
import com.valsafen.android.api.util.deferredToCallback

interface JavaHTTPInterceptor : HTTPInterceptor {

    override suspend fun onRequest(request: InterceptableHTTPRequest) {
            CompletableDeferred<Void?>()
                    .apply { onRequestAsync(request, deferredToCallback(this)) }
                    .await()
    }

    override suspend fun onResponse(response: InterceptableHTTPResponse) {
            CompletableDeferred<Void?>()
                    .apply { onResponseAsync(response, deferredToCallback(this)) }
                    .await()
    }

    fun onRequestAsync(request: InterceptableHTTPRequest, callback: JavaCallback<Void?>)
    fun onResponseAsync(response: InterceptableHTTPResponse, callback: JavaCallback<Void?>)
}
