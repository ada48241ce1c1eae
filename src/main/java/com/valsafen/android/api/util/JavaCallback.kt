package com.valsafen.android.api.util

import kotlinx.coroutines.CompletableDeferred

/**
 * The callback that Java code completes in place of returning from a suspending call.
 */
interface JavaCallback<T> {
    fun onSuccess(result: T)

    fun onError(error: Throwable)
}

/**
 * A callback that completes the deferred with its result or fails it with its error.
 */
fun <T> deferredToCallback(deferred: CompletableDeferred<T>): JavaCallback<T> = object : JavaCallback<T> {
    override fun onSuccess(result: T) {
        deferred.complete(result)
    }

    override fun onError(error: Throwable) {
        deferred.completeExceptionally(error)
    }
}
