/*
 * Names the four live-publication events a listener can subscribe to: load start, loaded, offline
 * and intent to fall back, each paired with its own event interface as the type a listener
 * receives.
 */
package com.valsafen.android.api.event.player.theolive

import com.valsafen.android.api.event.EventType
import com.valsafen.android.internal.theoliveevent.IntentToFallbackEvent

/**
 * The types of the THEOlive integration's events.
 */
object TheoLiveEventTypes {
    @JvmField val PUBLICATIONLOADSTART = EventType<PublicationLoadStartEvent>("publicationloadstart")
    @JvmField val PUBLICATIONLOADED = EventType<PublicationLoadedEvent>("publicationloaded")
    @JvmField val PUBLICATIONOFFLINE = EventType<PublicationOfflineEvent>("publicationoffline")
    @JvmField val INTENTTOFALLBACK = EventType<IntentToFallbackEvent>("intenttofallback")
}
