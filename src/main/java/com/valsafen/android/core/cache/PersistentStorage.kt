package com.valsafen.android.core.cache

import com.valsafen.android.core.cache.model.collection.ProgressiveCollection

/**
 * The root of the player's files that outlive the process; [cachePath] ends with a separator.
 */
class PersistentStorage(path: String) {
    val cachePath: String = if (path.endsWith("/")) path else "$path/"

    val progressives: ProgressiveCollection = ProgressiveCollection(cachePath)
}
