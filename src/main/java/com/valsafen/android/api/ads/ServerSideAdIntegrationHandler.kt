package com.valsafen.android.api.ads

import com.valsafen.android.api.source.SourceDescription

/**
 * A server-side ad integration: it may rewrite the source the player loads (null stops the
 * load) and reacts to reset, skip and destroy. Each step has a default that does nothing.
 */
interface ServerSideAdIntegrationHandler {
    suspend fun setSource(source: SourceDescription): SourceDescription? = source

    suspend fun resetSource() {}

    fun skip() {}

    suspend fun destroy() {}
}
