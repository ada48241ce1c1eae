package com.valsafen.mediacodec.bridge

import com.valsafen.android.internal.util.Result

import java.nio.ByteBuffer

/**
 * Operations that can fail return a Result instead of throwing.
 */
interface DrmSession {
    /**
     * Event listener for [DrmSession] callbacks
     */
    interface EventsListener {
        /**
         * Listeners are registered with addEventsListener and stop receiving callbacks after
         * removeEventsListener.
         */
        fun onClose()
        fun onMessage(type: String, message: ByteBuffer)
        fun onKeysUpdated()
    }

    /**
     * Id of the session
     */
    val id: Int

    /**
     * Add an event listener for session related callbacks
     */
    fun addEventsListener(listener: EventsListener)

    /**
     * Close the session and release the resources
     */
    fun close(): Result<Unit>

    /**
     * Fetch the key status map.
     * [Key status values](https://w3c.github.io/encrypted-media/#dom-mediakeystatus)
     */
    fun queryKeyStatus(): Map<String, String>

    /**
     * Update the session with keys
     */
    fun update(keys: ByteArray): Result<Unit>

    /**
     * Set creating offline license state.
     */
    fun setCreatingOfflineLicense()

    /**
     * Create a key request for the given init data
     */
    fun generateRequest(dataType: Int, data: ByteArray): Result<Unit>

    /**
     * Remove a session with a stored offline license
     */
    fun remove(): Result<Unit>

    /**
     * Remove a registered event listener
     */
    fun removeEventsListener(listener: EventsListener)
}
