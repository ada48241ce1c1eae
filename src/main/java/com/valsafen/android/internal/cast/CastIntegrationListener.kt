/*
 * Receives the cast controller's mapped state changes and errors; onCastError goes to onError
 * unless overridden.
 */
package com.valsafen.android.internal.cast

import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.PlayerCastState

internal interface CastIntegrationListener {
    fun onCastStateChanged(state: PlayerCastState)
    fun onError(castError: CastError)
    fun onCastError(castError: CastError) = onError(castError)
}
