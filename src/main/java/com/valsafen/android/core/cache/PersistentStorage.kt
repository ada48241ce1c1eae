package com.valsafen.android.core.cache

import com.valsafen.android.core.cache.model.collection.CachingTaskCollection
import com.valsafen.android.core.cache.model.collection.LicenseCollection
import com.valsafen.android.core.cache.model.collection.ManifestCollection
import com.valsafen.android.core.cache.model.collection.ProgressiveCollection
import com.valsafen.android.core.cache.model.collection.SegmentCollection
import com.valsafen.android.core.cache.model.collection.SegmentMetadataCollection

/**
 * The root of the player's files that outlive the process; [cachePath] ends with a separator,
 * because the stores under it join their paths with none.
 */
class PersistentStorage(path: String) {
    val cachePath: String = if (path.endsWith("/")) path else "$path/"

    val progressives = ProgressiveCollection(cachePath)
    val segments = SegmentCollection(cachePath)
    val segmentsMetadata = SegmentMetadataCollection(cachePath)
    val manifests = ManifestCollection(cachePath)
    internal val licenses = LicenseCollection(cachePath)
    internal val cachingTasks = CachingTaskCollection(cachePath)
}
