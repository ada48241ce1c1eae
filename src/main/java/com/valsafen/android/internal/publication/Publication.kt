package com.valsafen.android.internal.publication

import com.google.gson.annotations.SerializedName
import com.valsafen.android.api.player.theolive.Channel

/**
 * A live channel as the discovery service describes it: its endpoints, whether it is locked or
 * deleted and whether its analytics are wanted.
 */
class Publication(
    val id: String,
    override val name: String,
    override val url: String?,
    val mode: PublicationMode?,
    val deleted: Boolean?,
    val insights: Insights?,
    val endpoints: List<Endpoint>,
) : Channel

class Insights(val enabled: Boolean?)

enum class PublicationMode {
    @SerializedName("locked") LOCKED
}

/**
 * One stream of a publication. Endpoints with a positive weight are drawn by weight; the others
 * are the fallbacks.
 */
class Endpoint(
    val src: String,
    val type: EndpointType,
    val weight: Int,
    val targetLatency: Double?,
    val contentProtection: ContentProtection?,
)

enum class EndpointType {
    @SerializedName("hesp") THEO_LIVE,
    @SerializedName("hls") HLS
}

class ContentProtection(val widevine: KeySystem?)

class KeySystem(val licenseUrl: String?)

class PublicationUnavailableException : Exception("Publication unavailable")

class PublicationLockedException : Exception("Publication locked")

class PublicationDeletedException : Exception("Publication deleted")
