/*
 * Integration event that exposes only the channel id of a loaded publication.
 */
package com.valsafen.android.api.event.player.theolive

import theoliveevent.IntegrationEvent

interface PublicationLoadedEvent : IntegrationEvent {
    val channelId: String
}
