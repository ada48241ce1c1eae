package com.valsafen.android.api.abr

/**
 * The adaptive bitrate settings of a player.
 */
interface Abr {
    /**
     * The seconds of media the player tries to keep buffered ahead.
     */
    var targetBuffer: Int
}
