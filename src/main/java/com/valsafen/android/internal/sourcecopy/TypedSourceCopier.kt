package com.valsafen.android.internal.sourcecopy

import com.valsafen.android.api.source.TypedSource

/**
 * Copies a typed source with another URL, keeping its type, DRM, SSAI, headers and latency
 * settings.
 */
internal object TypedSourceCopier {
    fun createCopyWithOtherSource(source: TypedSource, src: String): TypedSource {
        val builder = TypedSource.Builder(src).type(source.type)
        source.drm?.let { builder.drm(it) }
        source.ssai?.let { builder.ssai(it) }
        source.headers?.let { builder.headers(it) }
        source.latencyConfiguration?.let { builder.latencyConfiguration(it) }
        return builder.build()
    }
}
