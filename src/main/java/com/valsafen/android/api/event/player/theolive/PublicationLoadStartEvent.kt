/*
 * Integration event that exposes only the channel id of a publication load start.
 */
package com.valsafen.android.api.event.player.theolive

import theoliveevent.IntegrationEvent

interface PublicationLoadStartEvent : IntegrationEvent {
    val channelId: String
}
