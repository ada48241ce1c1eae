package com.valsafen.android.api.source.metadata

/**
 * An image of a source for the cast receiver, with its size when known.
 */
class ChromecastMetadataImage(val src: String, val width: Int? = null, val height: Int? = null)
