/*
 * Keeps one process-wide set of helpers built from the Application. createInstance must run before
 * getSingleTon, which otherwise throws IllegalStateException from checkNotNull, and every helper
 * property is built once, when the single instance is constructed.
 */
package com.valsafen.android.core.jsenv

import android.app.Application
import android.content.Context
import com.valsafen.android.core.cache.PersistentStorage
import com.valsafen.android.core.player.drm.DrmSupportChecker
import com.valsafen.android.core.player.env.SessionStorage

class AppContextHelper private constructor(private val application: Application) {
    companion object {
        private var instance: AppContextHelper? = null

        @JvmStatic
        fun createInstance(application: Application) {
            // Later calls are ignored, so the Application passed first is the one every helper
            // keeps.
            if (instance == null) {
                instance = AppContextHelper(application)
            }
        }

        @JvmStatic
        fun getSingleTon(): AppContextHelper = checkNotNull(instance)
    }

    val context: Context
        get() {
            return application.applicationContext
        }

    val networkHelper: NetworkHelper = NetworkHelper(application)
    val platformHelper: PlatformHelper = PlatformHelper(application)
    val sessionStorage: SessionStorage = SessionStorage(application)
    val drmSupportChecker: DrmSupportChecker = DrmSupportChecker()
    val preferenceHelper: PreferenceHelper = PreferenceHelper()
    /**
     * Storage is rooted at the path of the app's private files directory.
     */
    val persistentStorage: PersistentStorage = PersistentStorage(application.applicationContext.filesDir.path)
}
