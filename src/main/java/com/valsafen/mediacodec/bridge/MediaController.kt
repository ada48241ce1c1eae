package com.valsafen.mediacodec.bridge

/**
 * Controls the decoders that the core engine opens for one player.
 */
interface MediaController {
    /**
     * Whether the decoders may run; false while the activity is paused.
     */
    val isActive: Boolean
}
