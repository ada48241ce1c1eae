package com.valsafen.android.internal.cast.chromecast

import com.valsafen.android.internal.router.ChromecastRouter

/**
 * The player's side of a cast integration: the player sets it up with its router and passes on the
 * activity's pause and resume.
 */
interface InternalCastIntegration {
    fun setup(router: ChromecastRouter)
    fun onTPVActivityResume()
    fun onTPVActivityPause()
    fun exit()
    fun destroy()
}
