/*
 * Top-level request categories: manifests, segments, preload hints and content protection.
 */
package com.valsafen.android.api.network.http

enum class RequestType {
    UNKNOWN,
    MANIFEST,
    SEGMENT,
    PRELOAD_HINT,
    CONTENT_PROTECTION,
}
