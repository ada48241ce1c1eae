package com.valsafen.android.internal.sourcecopy

import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource

/**
 * Copies a source description with other typed sources, keeping its text tracks, ads, poster and
 * metadata. No description gives no copy.
 */
internal object SourceDescriptionCopier {
    fun createCopyWithOtherSources(description: SourceDescription?, sources: List<TypedSource>): SourceDescription? {
        if (description == null) return null
        val builder = SourceDescription.Builder(*sources.toTypedArray())
        description.textTracks?.let { builder.textTracks(*it.toTypedArray()) }
        description.ads?.let { builder.ads(*it.toTypedArray()) }
        description.poster?.let { builder.poster(it) }
        description.metadata?.let { builder.metadata(it) }
        return builder.build()
    }
}
