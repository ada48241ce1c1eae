/*
 * Public Cast integration that forwards API calls to a CastClientController, which is created once
 * by setup with a router. Every public getter and command except castStrategy and getType throws
 * until setup has run. As CastIntegrationListener, it receives errors and state changes from the
 * controller and dispatches them as Chromecast events stamped with the current date. Activity
 * resume and pause become attach and detach on the controller. destroy releases the controller and
 * resets the flags, so setup can run again.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.framework.CastState
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastIntegration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.chromecast.ChromecastEvent
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.internal.cast.chromecast.InternalCastIntegration
import com.valsafen.android.internal.chromecastevent.ChromecastErrorEvent
import com.valsafen.android.internal.chromecastevent.ChromecastStateChangeEvent
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.router.ChromecastRouter
import com.valsafen.android.internal.sharedcontext.SharedContextProvider
import com.valsafen.android.internal.sharedcontext.SharedPlayer

import java.util.Date

class ChromecastIntegration(
    private val configuration: CastConfiguration
) : EventDispatcher<ChromecastEvent<*>>(), CastIntegration, InternalCastIntegration,
    CastIntegrationListener {
    /**
     * Guards both one-time setup and checkSetup; destroy clears it.
     */
    private var setupDone = false
    private var controller: CastClientController? = null
    /**
     * Most recent error reported by the controller, kept until destroy.
     */
    private var lastError: CastError? = null

    // API EXPOSED METHODS
    override val castStrategy: CastStrategy
        get() = configuration.castStrategy
    override val state: PlayerCastState
        get() {
            checkSetup()
            // Falls back to UNAVAILABLE when no controller exists.
            return controller?.getPlayerCastState() ?: PlayerCastState.UNAVAILABLE
        }
    override val isCasting: Boolean
        get() {
            checkSetup()
            // True only when the controller reports CastState.CONNECTED.
            return controller?.getCastState() == CastState.CONNECTED
        }
    override fun getType(): IntegrationType = IntegrationType.CAST
    override val receiverName: String?
        get() {
            checkSetup()
            return controller?.getDeviceName()
        }
    override val error: CastError?
        get() {
            checkSetup()
            return lastError
        }

    override fun setConnectionCallback(chromecastConnectionCallback: ChromecastConnectionCallback) {
        checkSetup()
        controller?.setConnectionCallback(chromecastConnectionCallback)
    }

    override fun join() {
        checkSetup()
        // join and start differ only in the flag passed to connect; leave and stop likewise differ
        // only in the flag passed to stopCasting.
        controller?.connect(true)
    }

    override fun start() {
        checkSetup()
        controller?.connect(false)
    }

    override fun leave() {
        checkSetup()
        controller?.stopCasting(false)
    }

    override fun stop() {
        checkSetup()
        controller?.stopCasting(true)
    }

    // INTERNAL EXPOSED METHODS
    override fun setup(router: ChromecastRouter) {
        // A second setup call is ignored, even with a different router; the first also registers a
        // SharedPlayer for this integration under the router in the shared map.
        if (!setupDone) {
            setupDone = true
            controller = CastClientController(router, configuration, this)
            SharedContextProvider.valsafenViewSharedContext().tpvMap[router] = SharedPlayer(this)
        }
    }

    /*
     * Activity lifecycle callbacks, forwarded to the controller. */
    override fun onTPVActivityResume() {
        controller?.attach()
    }

    override fun onTPVActivityPause() {
        controller?.detach()
    }

    override fun exit() {
        // Only tells the controller to report availability; the controller and its listeners stay
        // in place.
        controller?.notifyAvailable()
    }

    override fun destroy() {
        // clean up state
        removeAllEventListeners()
        // Removes every shared-map entry whose cast integration is this exact object, compared by
        // identity.
        SharedContextProvider.valsafenViewSharedContext().tpvMap.values.removeAll { it.cast.chromecast === this }
        setupDone = false
        lastError = null
        // Release comes before nulling, and after this the getters throw until setup runs again.
        controller?.release()
        controller = null
    }

    override fun onError(castError: CastError) {
        // The error is stored before dispatch, so listeners reading the error property see the new
        // value.
        lastError = castError
        dispatchEvent(
            ChromecastErrorEvent(
                ChromecastEventTypes.ERROR, Date(),
                castError
            )
        )
    }

    override fun onCastStateChanged(castState: PlayerCastState) {
        dispatchEvent(
            ChromecastStateChangeEvent(
                ChromecastEventTypes.STATECHANGE, Date(), castState
            )
        )
    }

    private fun checkSetup() {
        // Thrown as a RuntimeException, so any API call made before addIntegration fails loudly.
        if (!setupDone) {
            throw RuntimeException("Trying to use CastIntegration before it's setup, did you forgot to call addIntegration(CastIntegration) ?")
        }
    }
}
