/*
 * Starts and stops a Chromecast session from a process-wide singleton, running the Cast work on
 * the main thread. Starting a session needs the most recently resumed Activity from GlobalCast,
 * which is used to get the shared CastContext and to host the route-picker dialog. The CastContext
 * is then kept in a field. Stopping reads that stored field, so stopSession only has an effect
 * once startSession has got as far as fetching the CastContext. A separate helper walks every
 * shared player and exits those that are connected and set to manual casting.
 */
package com.valsafen.android.internal.cast2

import android.util.Log
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.framework.CastContext
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.GlobalChromecast
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.internal.cast.ChromecastIntegration
import com.valsafen.android.internal.cast.GlobalCast
import com.valsafen.android.internal.sharedcontext.SharedContextProvider
import com.valsafen.android.internal.util2.ThreadUtil

internal class GlobalChromecastImpl : GlobalChromecast {

    companion object {
        private const val TAG = "THEO_Chromecast"

        @JvmStatic
        val instance: GlobalChromecastImpl by lazy {
            GlobalChromecastImpl()
        }

        private fun startCastSession(customDialogDismissed: Runnable?, impl: GlobalChromecastImpl) {
            val globalCast = GlobalCast.getInstance()
            if (globalCast == null) {
                Log.e(TAG, "Tried to call startSession(), but cannot start a session because GlobalCast was not initialized with an Activity")
                return
            }
            val activity = globalCast.lastResumedActivity
            if (activity == null) {
                Log.e(TAG, "Tried to call startSession(), but cannot start a session because no Activity is currently active.")
                return
            }
            // The context is stored even when a session already exists, so a later stopSession can
            // end a session that was not opened through this dialog.
            val castContext = CastContext.getSharedInstance(activity).also { impl.castContext = it }
            // When a session is already running, no dialog is shown and nothing else happens.
            if (castContext.sessionManager.currentSession == null) {
                // No session active yet, so let's start a session.
                // We will use the activity that is resumed to start this session, since we need an activity
                // to show the dialog.
                val mediaRouter = MediaRouter.getInstance(activity)
                MediaRouteDialogs
                    .createDialog(mediaRouter, castContext.mergedSelector, activity)
                    .apply {
                        // Only cancelling the dialog runs the callback; picking a route does not.
                        if (customDialogDismissed != null) {
                            setOnCancelListener { customDialogDismissed.run() }
                        }
                    }
                    .show()
            }
        }

        private fun stopCasting(castContext: CastContext, stopReceiverApp: Boolean) {
            castContext.sessionManager.endCurrentSession(stopReceiverApp)
        }
    }

    private var castContext: CastContext? = null

    override fun startSession() {
        startSession(null)
    }

    override fun stopSession() {
        stopSession(true)
    }

    fun exitConnectedManualPlayers() {
        for (player in SharedContextProvider.valsafenViewSharedContext().tpvMap.values) {
            val cast = player.cast
            // Players that are not connected are skipped before the cast, so only connected
            // players have their strategy checked.
            if (cast.chromecast.state != PlayerCastState.CONNECTED) continue
            // Each player has its own try, so a failed cast to ChromecastIntegration or a failing
            // exit is logged and the loop moves on to the next player.
            try {
                val chromecastImpl = cast.chromecast as ChromecastIntegration
                if (CastStrategy.MANUAL == chromecastImpl.castStrategy) {
                    chromecastImpl.exit()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to exit players with CastStrategy.MANUAL: ${e.message}")
            }
        }
    }

    fun startSession(customDialogDismissed: Runnable?) {
        ThreadUtil.createMainThreadUtil().runOrPost(Runnable {
            startCastSession(customDialogDismissed, this)
        })
    }

    fun stopSession(stopReceiverApp: Boolean) {
        // This is read on the calling thread before posting. If startSession stopped early because
        // there was no GlobalCast or no resumed Activity, it stays null and nothing is posted.
        val ctx = castContext
        if (ctx == null) {
            Log.e(TAG, "Tried to call stopSession(), but cannot stop casting because it was never started.")
            return
        }
        ThreadUtil.createMainThreadUtil().runOrPost(Runnable {
            // The flag is passed to endCurrentSession, and the no-argument stopSession passes
            // true.
            stopCasting(ctx, stopReceiverApp)
        })
    }
}
