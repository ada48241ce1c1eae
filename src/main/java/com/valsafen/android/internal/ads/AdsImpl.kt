package com.valsafen.android.internal.ads

import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.Ads
import com.valsafen.android.api.ads.Omid
import com.valsafen.android.api.ads.ServerSideAdIntegrationFactory
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.internal.j.SsaiController
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.t.ErrorEvent
import com.valsafen.android.internal.omid.OmidAdapter
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util2.ThreadUtil
import com.valsafen.android.api.event.ads.AdsEvent
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AdsImpl : EventDispatcher<AdsEvent>(), Ads {

    lateinit var errorDispatcher: ContentPlayerErrorDispatcher

    private val omidAdapter = OmidAdapter()

    private val adsIntegrations = mutableListOf<AdsIntegration>()
    val ssaiControllers = mutableListOf<SsaiController>()
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun getCurrentAdBreak(): AdBreak? = ssaiControllers.firstNotNullOfOrNull { it.currentAdBreak } ?: adsIntegrations.firstNotNullOfOrNull { it.currentAdBreak }

    override fun getCurrentAds(): MutableList<Ad> {
        var result = mutableListOf<Ad>()
        ssaiControllers.forEach {
            result.addAll(it.currentAds)
        }
        if (result.isEmpty()) {
            result = mutableListOf()
            adsIntegrations.forEach {
                result.addAll(it.currentAds)
            }
        }
        return result
    }

    override fun getOmid(): Omid = omidAdapter

    override fun getScheduledAds(): List<Ad> =
        ssaiControllers.flatMap {
            it.scheduledAds
        } +
        adsIntegrations.flatMap {
            it.scheduledAds
        }

    override fun isPlaying(): Boolean = ssaiControllers.any { it.isAdPlaying } ||
            adsIntegrations.any { it.isAdPlaying }

    override fun registerServerSideIntegration(
        integrationId: String,
        integrationFactory: ServerSideAdIntegrationFactory
    ) {
        try {
            val controller = SsaiController(integrationId)
            val integration = integrationFactory.build(controller)
            controller.handler = integration
            controller.errorDispatcher = errorDispatcher
            ssaiControllers += controller
            controller.addAllEventListener { event -> dispatchEvent(event) }
        } catch (throwable: Throwable) {
            dispatchEvent(
                ErrorEvent(
                    date = Date(),
                    error = null,
                    message = "Failed to register server-side ad integration \"$integrationId\": ${throwable.message}"
                )
            )
        }
    }

    // Runs the block in the ads scope and delivers its result on the main thread.
    fun <T : Any?> runWithCallback(
        callback: ResultCallback<T?>,
        run: suspend CoroutineScope.() -> T
    ) {
        scope.launch {
            val result = run()
            withContext(Dispatchers.Main) {
                callback.onResult(result)
            }
        }
    }

    fun addIntegration(integration: AdsIntegration) {
        adsIntegrations += integration
    }

    fun destroy(callback: ResultCallback<Unit?>) {
        // The scope is cancelled once the callback has run; cancelling it inside the block would
        // drop the callback.
        runWithCallback({ result: Unit? -> callback.onResult(result); scope.cancel() }) {
            ssaiControllers.toList().forEach { it.destroy() }
            removeAllEventListeners()
            adsIntegrations.clear()
            ssaiControllers.clear()
        }
    }

    fun removeIntegration(integration: AdsIntegration) {
        adsIntegrations -= integration
    }

    fun reset(callback: ResultCallback<Unit?>) {
        if (ssaiControllers.isEmpty()) {
            callback.onResult(null)
            return
        }
        runWithCallback(callback) {
            ssaiControllers.forEach { it.resetSource() }
        }
    }

    override fun schedule(adDescription: AdDescription) {
        ThreadUtil.assertMainThread()
        adsIntegrations.forEach {
            it.schedule(adDescription)
        }
    }

    fun setSource(description: SourceDescription?, callback: ResultCallback<SourceDescription?>) {
        if (description == null) {
            reset { callback.onResult(null) }
            return
        }
        if (ssaiControllers.isEmpty()) {
            callback.onResult(description)
            return
        }
        runWithCallback(callback) {
            var chainedDescription: SourceDescription? = description
            for (controller in ssaiControllers) {
                chainedDescription = controller.setSource(chainedDescription)
                if (chainedDescription == null) {
                    break
                }
            }
            return@runWithCallback chainedDescription
        }
    }

    override fun skip() {
        ThreadUtil.assertMainThread()
        ssaiControllers.forEach {
            it.skip()
        }
        adsIntegrations.forEach {
            it.skip()
        }
    }
}
