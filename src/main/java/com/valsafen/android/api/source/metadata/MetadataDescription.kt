package com.valsafen.android.api.source.metadata

import com.valsafen.android.internal.util.ReadOnlyMap

/**
 * Free metadata of a source, as key-value pairs.
 */
open class MetadataDescription(data: Map<String, Any>?) : ReadOnlyMap<String, Any>(data)
