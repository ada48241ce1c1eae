package com.valsafen.android.api.cast

/**
 * How a player takes part in casting: AUTO joins a session as soon as one is connected, MANUAL
 * only when the app starts or joins, DISABLED never.
 */
enum class CastStrategy {
    AUTO,
    MANUAL,
    DISABLED
}
