package com.valsafen.android.api.cast.chromecast

import com.valsafen.android.api.source.SourceDescription

/**
 * Lets the app change the source as casting starts, is joined, is left or stops. Each gets the
 * source in play and returns the one to use instead, or null to keep it.
 */
interface ChromecastConnectionCallback {
    fun onStart(sourceDescription: SourceDescription?): SourceDescription?
    fun onJoin(sourceDescription: SourceDescription?): SourceDescription?
    fun onLeave(sourceDescription: SourceDescription?): SourceDescription?
    fun onStop(sourceDescription: SourceDescription?): SourceDescription?
}
