/*
 * Categories of media a request can be tagged with, UNKNOWN included.
 */
package com.valsafen.android.api.network.http

enum class RequestMediaType {
    UNKNOWN,
    AUDIO,
    VIDEO,
    TEXT,
    IMAGE,
}
