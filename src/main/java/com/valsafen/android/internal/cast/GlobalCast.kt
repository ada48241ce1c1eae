package com.valsafen.android.internal.cast

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows the app's activities so that the receiver chooser can be shown on the one last resumed.
 * The app initializes it once with one of its activities.
 */
class GlobalCast private constructor(application: Application) : Application.ActivityLifecycleCallbacks {
    var lastResumedActivity: Activity? = null
        private set

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityResumed(activity: Activity) {
        lastResumedActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (lastResumedActivity === activity) {
            lastResumedActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private var instance: GlobalCast? = null

        @JvmStatic
        fun getInstance(): GlobalCast? = instance

        /**
         * Starts following the activities of the given one's application, that activity first.
         */
        @JvmStatic
        fun init(activity: Activity): GlobalCast {
            val globalCast = GlobalCast(activity.application)
            instance?.let { activity.application.unregisterActivityLifecycleCallbacks(it) }
            instance = globalCast
            globalCast.lastResumedActivity = activity
            return globalCast
        }
    }
}
