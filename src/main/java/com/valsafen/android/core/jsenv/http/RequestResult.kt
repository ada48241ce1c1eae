package com.valsafen.android.core.jsenv.http

/**
 * Outcome of one request. The body, when there is one, streams later through
 * bodyStreamReaderThread.
 */
class RequestResult(val requestId: String) {
    var statusCode: Int = 0
    var statusText: String? = null
    var url: String? = null
    var headers: Array<String> = emptyArray()
    var error: Exception? = null
    var errorType = ErrorType.UNKNOWN
    /**
     * Volatile, so a value written on one thread is seen by the others.
     */
    @Volatile
    var bodyStreamReaderThread: HttpStreamReaderThread? = null
}
