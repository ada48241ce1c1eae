/*
 * Maps a caught exception to the failure kind reported to the js side: cancellation counts as
 * ABORT, socket timeout as TIMEOUT, and anything else as UNKNOWN.
 */
package com.valsafen.android.core.jsenv.http

import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException

enum class ErrorType {
    ABORT, TIMEOUT, UNKNOWN;

    companion object {
        fun fromException(e: Exception): ErrorType {
            return when (e) {
                is CancellationException -> ABORT
                is SocketTimeoutException -> TIMEOUT
                else -> UNKNOWN
            }
        }
    }
}
