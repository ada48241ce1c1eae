/*
 * Integration event that exposes only the channel id of an offline publication.
 */
package com.valsafen.android.api.event.player.theolive

import theoliveevent.IntegrationEvent

interface PublicationOfflineEvent : IntegrationEvent {
    val channelId: String
}
