/*
 * Builds the app-wide SDK state once and hands out that one instance. The first getSharedInstance
 * call sets up the app-context and offline DRM session helpers, creates the cache, then lets three
 * built-in integrations register content-protection factories. Factories sit in a two-level map,
 * integration id then key system, that registration fills and lookup reads.
 */
package com.valsafen.android.api

import android.app.Application
import android.content.Context
import com.valsafen.android.api.cache.Cache
import com.valsafen.android.api.contentprotection.ContentProtectionIntegrationFactory
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.cache.CacheImpl
import com.valsafen.android.internal.drm.AxinomIntegration
import com.valsafen.android.internal.drm.AzureIntegration
import com.valsafen.android.internal.drm.KeyOsIntegration
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage

/**
 * What the SDK holds once per app, apart from any player: the cache and the content-protection
 * integrations, with the pre-integrations registered.
 */
class ValsaFenGlobal private constructor(context: Context) {
    private val integrationFactories = HashMap<String, MutableMap<KeySystemId, ContentProtectionIntegrationFactory>>()

    val cache: Cache

    init {
        // Casts the application context to Application, so a context whose application context is
        // not an Application throws ClassCastException here.
        AppContextHelper.createInstance(context.applicationContext as Application)
        DrmOfflineSessionStorage.createInstance(context.applicationContext)
        cache = CacheImpl(context.applicationContext, NetworkClient())
        // The integrations register through this object while init is still running;
        // integrationFactories is already usable because its initializer runs before this block.
        AxinomIntegration.register(this)
        AzureIntegration.register(this)
        KeyOsIntegration.register(this)
    }

    /**
     * Registers [factory] for the sources whose DRM names [integrationId], for [keySystemId]. A
     * later registration for the same pair replaces it.
     */
    fun registerContentProtectionIntegration(
        integrationId: String,
        keySystemId: KeySystemId,
        factory: ContentProtectionIntegrationFactory,
    ) {
        integrationFactories.getOrPut(integrationId) { HashMap() }[keySystemId] = factory
    }

    /**
     * Returns null when the id has no inner map or the key system has no factory in it.
     */
    fun getContentProtectionIntegrationFactory(integrationId: String, keySystemId: KeySystemId): ContentProtectionIntegrationFactory? =
        integrationFactories[integrationId]?.get(keySystemId)

    companion object {
        private var sharedInstance: ValsaFenGlobal? = null

        // Synchronized so concurrent first calls build only one instance; later calls ignore their
        // context and return the first.
        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): ValsaFenGlobal =
            sharedInstance ?: ValsaFenGlobal(context).also { sharedInstance = it }
    }
}
