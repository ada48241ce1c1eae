package com.valsafen.mediacodec.bridge

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaDrm
import android.os.Build
import android.util.Base64

import com.valsafen.android.internal.v2.DrmSchemes

import java.util.UUID

/**
 * This storage is meant to store the DRM keys for each task so if the task is removed, the DRM
 * keys can be removed as well with it.
 */
class DrmOfflineSessionStorage private constructor(context: Context) {

    /**
     * MODE_PRIVATE keeps this file readable only by this app; every instance uses the same file
     * name, so all of them share one store.
     */
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        "theo_drm_offline_storage",
        Context.MODE_PRIVATE
    )

    companion object {
        @JvmStatic
        var instance: DrmOfflineSessionStorage? = null
            private set

        @JvmStatic
        fun createInstance(context: Context?) {
            // Only the first call with a non-null context creates the instance. Later calls,
            // including ones with a different context, are ignored.
            if (instance == null && context != null) {
                instance = DrmOfflineSessionStorage(context)
            }
        }
    }

    private fun decodeKey(key: String): UUID {
        return UUID.fromString(key)
    }

    private fun decodeKeySetId(id: String): ByteArray {
        // NO_WRAP must match encodeKeySetId, so a stored id decodes back to the same bytes.
        return Base64.decode(id, Base64.NO_WRAP)
    }

    private fun encodeKey(key: UUID): String {
        return key.toString()
    }

    private fun encodeKeySetId(id: ByteArray): String {
        return Base64.encodeToString(id, Base64.NO_WRAP)
    }

    private fun getMediaDrm(): MediaDrm? {
        return try {
            // The constructor throws when the scheme is unsupported. Callers then get null and
            // only the stored entries are cleared.
            MediaDrm(DrmSchemes.uuid)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Several key ids can share one offline license, which is removed only once: removedKeySetIds
     * holds the stored key set ids already seen by the caller.
     */
    private fun removeSessionData(key: UUID, mediaDrm: MediaDrm?, removedKeySetIds: MutableSet<String?>) {
        if (!removedKeySetIds.add(sharedPreferences.getString(encodeKey(key), null))) {
            return
        }
        // Offline license removal is only available from api level 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && mediaDrm != null) {
            getOfflineKeySetId(key)?.let { mediaDrm.removeOfflineLicense(it) }
        }
    }

    /**
     * Get the offline key set id of the given key id
     */
    fun getOfflineKeySetId(key: UUID): ByteArray? {
        // A missing key falls back to "", so no mapping yields null.
        val result = sharedPreferences.getString(encodeKey(key), "")!!
        if (result.isEmpty()) {
            return null
        }

        return decodeKeySetId(result)
    }

    /**
     * Retrieve all key ids that belong to the provided task id
     */
    fun getTaskDrmData(taskId: String): Set<UUID> {
        // The set returned by getStringSet is copied into a new set rather than changed in place.
        val result = sharedPreferences.getStringSet(taskId, setOf())!!
        val converted = mutableSetOf<UUID>()
        for (i in result) {
            converted.add(decodeKey(i))
        }

        return converted
    }

    /**
     * Are there keys registered for the provided task
     */
    fun hasDrmInfo(taskId: String) : Boolean {
        // This is true for a stored empty set too.
        return sharedPreferences.contains(taskId)
    }

    /**
     * Remove all keys associated with this task id
     */
    fun removeTaskDrmData(taskId: String) {
        if (!hasDrmInfo(taskId)) {
            return
        }

        val mediaDrm = getMediaDrm()
        try {
            // The editor changes stay pending until apply(), so removeSessionData still reads each
            // key's old key set id here.
            val result = sharedPreferences.getStringSet(taskId, hashSetOf())!!
            val sharedPreferencesEditor = sharedPreferences.edit()
            val removedKeySetIds = mutableSetOf<String?>()
            for (key in result) {
                val uuid = decodeKey(key)
                removeSessionData(uuid, mediaDrm, removedKeySetIds)
                sharedPreferencesEditor.remove(key)
            }
            sharedPreferencesEditor.remove(taskId)
            sharedPreferencesEditor.apply()
        } finally {
            // Only the MediaDrm created here is released, also when a removal fails. The one
            // passed to saveSessions belongs to the caller.
            mediaDrm?.release()
        }
    }

    /**
     * Store all sessions with the provided key set id
     */
    fun saveSessions(keyIds: List<UUID>, keySetId: ByteArray, mediaDrm: MediaDrm?) {
        val sharedPreferencesEditor = sharedPreferences.edit()
        val removedKeySetIds = mutableSetOf<String?>()
        for (key in keyIds) {
            // Drops the license of the previous mapping before it is overwritten, once for the
            // key ids that share it. Otherwise that license would no longer be reachable.
            removeSessionData(key, mediaDrm, removedKeySetIds)
            sharedPreferencesEditor.putString(encodeKey(key), encodeKeySetId(keySetId))
        }
        sharedPreferencesEditor.apply()
    }

    /**
     * Store all keys that are provided for this task id
     */
    fun saveTaskDrmData(taskId: String, keyIds: List<UUID>) {
        val encoded = mutableSetOf<String>()

        for (key in keyIds) {
            encoded.add(encodeKey(key))
        }

        val sharedPreferencesEditor = sharedPreferences.edit()
        // Replaces any earlier key set for this task rather than merging with it.
        sharedPreferencesEditor.putStringSet(taskId, encoded)
        sharedPreferencesEditor.apply()
    }
}
