package com.valsafen.android.internal.k1

/**
 * ID3 helpers.
 */
object Id3Utils {
    /** The ids of the ID3 frames that Yospace streams carry for ad tracking. */
    private val yospaceIds = setOf("YMID", "YSEQ", "YTYP", "YDUR", "YPRG", "YCSP")

    @JvmStatic
    fun isYospaceId3Id(id: String): Boolean = id in yospaceIds
}
