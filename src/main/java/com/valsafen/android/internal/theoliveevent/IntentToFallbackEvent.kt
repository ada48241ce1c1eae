package com.valsafen.android.internal.theoliveevent

import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.internal.core.TimedEvent
import theoliveevent.IntegrationEvent
import java.util.Date

/**
 * The THEOlive integration is about to fall back to another source.
 */
class IntentToFallbackEvent : TimedEvent<IntegrationEvent>(TheoLiveEventTypes.INTENTTOFALLBACK, Date()), IntegrationEvent
