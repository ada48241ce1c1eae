package com.valsafen.android.core.cache

/**
 * The root of the player's files that outlive the process; [cachePath] ends with a separator.
 */
class PersistentStorage(path: String) {
    val cachePath: String = if (path.endsWith("/")) path else "$path/"
}
