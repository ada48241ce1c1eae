/*
 * Forms a response body can be delivered as, UNKNOWN included.
 */
package com.valsafen.android.api.network.http

enum class ResponseType {
    UNKNOWN,
    ARRAY_BUFFER,
    JSON ,
    STREAM,
    TEXT,
}
