package com.valsafen.android.api.event.chromecast

import com.valsafen.android.api.event.EventType

/**
 * The types of a cast integration's events.
 */
object ChromecastEventTypes {
    @JvmField val STATECHANGE = EventType<StateChangeEvent>("statechange")
    @JvmField val ERROR = EventType<ErrorEvent>("error")
}
