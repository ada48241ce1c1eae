/*
 * Android service that hosts caching work. Callers send start or pause commands as intents that
 * carry a task id and a command name, and each start command is handed to a
 * CachingServiceController created in onCreate.
 */
package com.valsafen.android.internal.cache

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.valsafen.android.internal.cacheservice.CachingServiceController

/**
 * The service the caching tasks run in; [CachingServiceController] holds its logic.
 */
class CacheService : Service() {
    private lateinit var controller: CachingServiceController

    override fun onCreate() {
        super.onCreate()
        controller = CachingServiceController(this, applicationContext)
    }

    /**
     * The controller's return value decides how the system restarts the service. onCreate runs
     * before this, so the lateinit field is set.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = controller.onStartCommand(intent)

    /**
     * Binding is not supported; only start commands reach the service.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    companion object {
        @JvmStatic
        fun startCaching(context: Context, taskId: String) {
            sendCommand(context, taskId, "start")
        }

        @JvmStatic
        fun pauseCaching(context: Context, taskId: String) {
            sendCommand(context, taskId, "pause")
        }

        private fun sendCommand(context: Context, taskId: String, cacheCommand: String) {
            context.startService(
                Intent(context, CacheService::class.java)
                    .putExtra("taskId", taskId)
                    .putExtra("cacheCommand", cacheCommand),
            )
        }
    }
}
