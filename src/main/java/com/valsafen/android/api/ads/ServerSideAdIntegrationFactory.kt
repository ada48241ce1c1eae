package com.valsafen.android.api.ads

/**
 * Builds a server-side ad integration for the controller the player gives it.
 */
fun interface ServerSideAdIntegrationFactory {
    fun build(controller: ServerSideAdIntegrationController): ServerSideAdIntegrationHandler
}
