package com.valsafen.android.api.cast.chromecast

/**
 * Casting for the whole app: starts a session through the receiver chooser, or ends the current
 * one.
 */
interface GlobalChromecast {
    fun startSession()
    fun stopSession()
}
