package com.valsafen.android.internal.session

import java.util.UUID

/**
 * One playback session of the live-channel integration, as analytics and CMCD report it.
 */
class Session(val externalSessionId: String?) {
    val sessionId: String = UUID.randomUUID().toString()
    val userId: String? = null
}
