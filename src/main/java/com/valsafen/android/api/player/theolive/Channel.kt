package com.valsafen.android.api.player.theolive

/**
 * A live channel: its name and the URL it is published under, if any.
 */
interface Channel {
    val name: String
    val url: String?
}
