/*
 * Keeps the integrations attached to one content player, orders them by priority and hands each to
 * the subsystem it belongs to. Supported types go into a priority-sorted list that holds at most
 * one integration per type. Lifecycle listeners, ad integrations, content player factories and
 * routable integrations are also registered with the lifecycle manager, the ads object, the player
 * registry and a chain of routable players. In that chain each routable integration is backed by
 * the next one, the last is backed by the wrapped content player, and the first is handed to
 * swapPlayer. Removal undoes these steps one integration at a time through completion callbacks,
 * and destroy and setSource chain their asynchronous steps the same way.
 */
package com.valsafen.android.internal.playerintegration

import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.ads.AdsIntegration
import com.valsafen.android.internal.contentplayer.BaseIntegration
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.integration.RoutableIntegration
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerErrorDispatcher
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.android.internal.util2.binarySearchInsertIndex
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Wraps a content player and manages the integrations attached to it.
 */
internal class IntegrationContentPlayer(
    private val contentPlayer: ContentPlayer,
    private val lifecycleManager: LifecycleManager,
    internal val ads: AdsImpl,
    private val contentPlayerRegistry: ContentPlayerRegistry,
) : BaseIntegration(contentPlayer), ContentPlayerErrorDispatcher {
    internal companion object {
        /**
         * Only these types are ordered, deduplicated and registered here; any other type goes
         * straight to BaseIntegration on add and remove.
         */
        private val SUPPORTED_INTEGRATIONS: EnumSet<IntegrationType> = EnumSet.of(
            IntegrationType.GOOGLE_IMA,
            IntegrationType.GOOGLE_DAI,
            IntegrationType.ANALYTICS,
            IntegrationType.AWS_MEDIATAILOR,
            IntegrationType.THEO_ADS,
            IntegrationType.MEDIA3,
            IntegrationType.MILLICAST,
            IntegrationType.THEO_LIVE,
        )
    }

    /**
     * The current list of integrations, sorted by priority.
     */
    val integrations = CopyOnWriteArrayList<Integration>()

    /**
     * The routable integrations, sorted by priority.
     */
    val routableIntegrations = CopyOnWriteArrayList<RoutableIntegration>()

    /**
     * Ad errors are routed to dispatchErrorEvent, so their message is kept for getError.
     */
    init {
        ads.errorDispatcher = this
    }

    fun insertRoutableIntegration(integration: RoutableIntegration) {
        // Example: with a routable list of [A, B] and X belonging between them, the index is 1,
        // the element before it is A and the one after is B, so the chain becomes A, X, B,
        // contentPlayer. With an index of 0 there is no element before X, so X is backed by the
        // old front and passed to swapPlayer instead.
        val priorityIndex = routableIntegrations.binarySearchInsertIndex(
            integration,
            compareIntegrationByPriority,
        )

        val nextIntegration = routableIntegrations.getOrNull(priorityIndex - 1)
        val previousPlayer = routableIntegrations.getOrNull(priorityIndex) ?: contentPlayer
        routableIntegrations.add(priorityIndex, integration)
        integration.setBackingPlayer(previousPlayer)
        nextIntegration?.setBackingPlayer(integration) ?: swapPlayer(integration)

        // setup runs only after X is linked on both sides.
        integration.setup()
    }

    override fun addIntegration(integration: Integration) {
        checkThread()
        if (!isSupported(integration)) {
            super.addIntegration(integration)
            return
        }
        // A second integration of a type already present is ignored without error, even when it is
        // a different object.
        if (integrations.isNotEmpty()) {
            for (it in integrations) {
                if (it.type == integration.type) {
                    // We have already got the same integration
                    return
                }
            }
        }
        val priorityIndex = integrations.binarySearchInsertIndex(
            integration,
            compareIntegrationByPriority,
        )
        // The integration is listed before any of the registrations below run.
        integrations.add(priorityIndex, integration)
        if (integration is LifeCycleListener) {
            // special handling to register activity lifecycle listeners
            lifecycleManager.addListener(integration)
        }
        if (integration is AdsIntegration) {
            ads.addIntegration(integration)
        }
        if (integration is ContentPlayerFactory) {
            contentPlayerRegistry.register(integration)
        }
        if (integration is RoutableIntegration) {
            insertRoutableIntegration(integration)
        }
    }

    override fun destroy(force: Boolean, callback: ResultCallback<Void?>?) {
        // Teardown runs in sequence: the base destroy finishes first, then the integrations are
        // removed one by one, then ads are destroyed, and only then does the caller get its null
        // result.
        super.destroy(force) {
            removeAllIntegrations {
                ads.destroy { callback?.onResult(null) }
            }
        }
    }

    override fun dispatchErrorEvent(event: ErrorEvent) {
        // From now on, the message of the last error takes precedence over the base error text in
        // getError.
        errorMessage = event.errorObject.message
        dispatchEvent(event)
    }

    private var errorMessage: String? = null

    override fun getError(): String? {
        return errorMessage ?: super.getError()
    }

    fun isSupported(integration: Integration): Boolean {
        return SUPPORTED_INTEGRATIONS.contains(integration.type)
    }

    internal fun removeAllIntegrations(callback: () -> Unit = {}) {
        // A copy is taken so that removals from integrations during the walk do not disturb it; an
        // empty list calls back at once.
        removeRemainingIntegrations(ArrayDeque(integrations), callback)
    }

    override fun removeIntegration(integration: Integration) {
        checkThread()
        // The caller is not told when the removal completes.
        removeIntegrationAndThen(integration) {}
    }

    override fun setSource(
        description: SourceDescription?,
        config: ValsaFenConfig,
        callback: ResultCallback<Void?>?,
    ) {
        // The base class receives the source that ads.setSource passes back, and only after reset
        // has finished.
        reset {
            ads.setSource(description) {
                super.setSource(it, config, callback)
            }
        }
    }

    internal fun removeRemainingIntegrations(
        remaining: ArrayDeque<Integration>,
        callback: () -> Unit,
    ) {
        val integration = remaining.removeFirstOrNull()
        // The next call is made inside each completion callback, so an integration is only removed
        // after the previous one reports done.
        if (integration == null) callback() else removeIntegrationAndThen(integration, onResult = {
            removeRemainingIntegrations(remaining, callback)
        })
    }

    internal fun removeIntegrationAndThen(integration: Integration, onResult: () -> Unit) {
        // Unsupported integrations and integrations not in the list complete at once, so removing
        // the same integration a second time just calls onResult.
        if (!isSupported(integration)) {
            super.removeIntegration(integration)
            onResult()
            return
        }
        if (!integrations.contains(integration)) {
            onResult()
            return
        }
        integrations.remove(integration)
        if (integration is LifeCycleListener) {
            // special handling to unregister activity lifecycle listeners
            lifecycleManager.removeListener(integration)
        }
        if (integration is AdsIntegration) {
            ads.removeIntegration(integration)
        }
        if (integration is ContentPlayerFactory) {
            contentPlayerRegistry.unregister(integration)
        }
        if (integration is RoutableIntegration) {
            removeRoutableIntegrationAndThen(integration, onResult)
        } else {
            onResult()
        }
    }

    internal fun removeRoutableIntegrationAndThen(integration: RoutableIntegration, onResult: () -> Unit) {
        // Expects the integration to still be in routableIntegrations, which addIntegration
        // arranges for supported routable types. Example: with [A, X, B], removing X leaves A
        // backed by B; removing the front X of [X, B] hands B to swapPlayer.
        val index = routableIntegrations.indexOf(integration)
        val previousIntegration = routableIntegrations.getOrNull(index - 1)
        val nextPlayer = routableIntegrations.getOrNull(index + 1) ?: contentPlayer
        routableIntegrations.removeAt(index)
        // Nothing more to do when this player has already been destroyed.
        if (isDestroyed) {
            onResult()
            return
        }
        // Relinking and destroy(true) on the integration are skipped when the player is already
        // destroyed, and onResult waits for that destroy to finish.
        previousIntegration?.setBackingPlayer(nextPlayer) ?: swapPlayer(nextPlayer)
        integration.destroy(true) {
            onResult()
        }
    }

    fun noOpHook() {
        // Intentionally empty.
    }
}
