package com.valsafen.android.core.player.env

import android.app.Application
import java.util.concurrent.ConcurrentHashMap

/**
 * Values kept for as long as the app process runs.
 */
class SessionStorage(private val application: Application) {
    private val properties = ConcurrentHashMap<String, String>()

    fun getProperty(key: String): String? = properties[key]

    fun setProperty(key: String, value: String) {
        properties[key] = value
    }
}
