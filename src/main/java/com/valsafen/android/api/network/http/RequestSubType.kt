/*
 * Finer request categories: initialization segments, DRM license and certificate fetches, and
 * AES-128 keys.
 */
package com.valsafen.android.api.network.http

enum class RequestSubType {
    UNKNOWN,
    INITIALIZATION_SEGMENT,
    FAIRPLAY_LICENSE,
    FAIRPLAY_CERTIFICATE,
    WIDEVINE_LICENSE,
    WIDEVINE_CERTIFICATE,
    PLAYREADY_LICENSE,
    CLEARKEY_LICENSE,
    AES128_KEY
}
