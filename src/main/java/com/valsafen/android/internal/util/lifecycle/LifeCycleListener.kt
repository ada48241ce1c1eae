package com.valsafen.android.internal.util.lifecycle

/**
 * Told when the activity holding the player view pauses and resumes.
 */
interface LifeCycleListener {
    fun onTPVActivityPause()

    fun onTPVActivityResume()
}
