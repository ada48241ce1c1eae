/*
 * DRM key systems that content-protection factories are registered under.
 */
package com.valsafen.android.api.contentprotection

enum class KeySystemId {
    PLAYREADY,
    WIDEVINE,
}
