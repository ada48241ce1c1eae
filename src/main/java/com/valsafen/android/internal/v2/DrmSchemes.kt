package com.valsafen.android.internal.v2

import java.util.UUID

/**
 * The DRM scheme whose offline licences are kept for cached tasks: Widevine.
 */
object DrmSchemes {
    @JvmField
    val uuid: UUID = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")
}
