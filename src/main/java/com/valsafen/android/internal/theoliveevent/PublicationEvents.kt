/*
 * Events for the stages of loading a THEOlive publication: load started, loaded, and offline. Each
 * carries the channel id it concerns. Each takes its time from Date() when it is constructed, not
 * when it is dispatched.
 */
package com.valsafen.android.internal.theoliveevent

import com.valsafen.android.api.event.player.theolive.PublicationLoadStartEvent
import com.valsafen.android.api.event.player.theolive.PublicationLoadedEvent
import com.valsafen.android.api.event.player.theolive.PublicationOfflineEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.internal.core.TimedEvent
import theoliveevent.IntegrationEvent
import java.util.Date

class PublicationLoadStartEventImpl(override val channelId: String) :
    TimedEvent<IntegrationEvent>(TheoLiveEventTypes.PUBLICATIONLOADSTART, Date()), PublicationLoadStartEvent

class PublicationLoadedEventImpl(override val channelId: String) :
    TimedEvent<IntegrationEvent>(TheoLiveEventTypes.PUBLICATIONLOADED, Date()), PublicationLoadedEvent

class PublicationOfflineEventImpl(override val channelId: String) :
    TimedEvent<IntegrationEvent>(TheoLiveEventTypes.PUBLICATIONOFFLINE, Date()), PublicationOfflineEvent
