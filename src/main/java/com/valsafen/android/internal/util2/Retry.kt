/*
 * Runs block until it succeeds, for at most times attempts, waiting min(2^attempt * initialDelay,
 * maxDelay) between attempts. With the defaults it waits 200, then 400, and then rethrows the
 * third failure.
 */
package com.valsafen.android.internal.util2

import kotlinx.coroutines.delay

suspend fun <T> retryWithExponentialBackoff(
    times: Int = 3,
    initialDelay: Long = 200,
    maxDelay: Long = 1000,
    block: suspend () -> T): T {
    var attempt = 0
    while (true) {
        try {
            return block()
        } catch (e: Exception) {
            // Delay doubles with every failed attempt, capped at maxDelay
            val currentDelay = minOf(attempt.powerOfTwo() * initialDelay, maxDelay)
            attempt++
            if (attempt == times) {
                throw e
            }
            delay(currentDelay)
        }
    }
}
/**
 * Computes two to the power of the receiver by a left shift, so 2 gives 4.
 */
fun Int.powerOfTwo(): Int = 1.shl(this)
