package com.valsafen.android.internal.sharedcontext

import com.valsafen.android.api.cast.CastIntegration
import java.util.concurrent.ConcurrentHashMap

/**
 * What the app's players share: each player that casts, by its router, with its cast integration.
 */
internal object SharedContextProvider {
    private val sharedContext = ValsaFenViewSharedContext()

    fun valsafenViewSharedContext(): ValsaFenViewSharedContext = sharedContext
}

internal class ValsaFenViewSharedContext {
    val tpvMap = ConcurrentHashMap<Any, SharedPlayer>()
}

internal class SharedPlayer(chromecast: CastIntegration) {
    val cast = Cast(chromecast)

    class Cast(val chromecast: CastIntegration)
}
