package com.valsafen.android.internal.contentplayer

import com.valsafen.android.internal.publication.Endpoint
import kotlin.random.Random
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/** Recovery seeks older than this no longer count towards a reload. */
internal val RECOVERY_SEEK_WINDOW = 1.minutes

/** A stall that the player doesn't end itself within this time reloads the channel. */
internal val MAX_ALLOWED_STALL_TIME = 10.seconds

/** An offline channel is checked again after this time. */
internal val CHECK_LIVE_INTERVAL = 5.seconds

/**
 * Draws one endpoint, each with a chance in proportion to its (positive) weight, and removes it
 * from the list.
 */
internal fun takeWeightedEndpoint(endpoints: MutableList<Endpoint>): Endpoint {
    var roll = Random.nextInt(endpoints.sumOf { it.weight })
    val index = endpoints.indexOfFirst { roll -= it.weight; roll < 0 }
    return endpoints.removeAt(index)
}
