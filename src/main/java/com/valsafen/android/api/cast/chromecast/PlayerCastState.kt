package com.valsafen.android.api.cast.chromecast

/**
 * The cast state of a player: no receiver, receivers available, connecting, connected.
 */
enum class PlayerCastState {
    UNAVAILABLE,
    AVAILABLE,
    CONNECTING,
    CONNECTED
}
