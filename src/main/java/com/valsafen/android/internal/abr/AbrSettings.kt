package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr

/**
 * The adaptive bitrate settings of a player without the core engine: kept, not acted on.
 */
class AbrSettings(var targetBuffer: Int = 0, val strategy: String? = null) : Abr
