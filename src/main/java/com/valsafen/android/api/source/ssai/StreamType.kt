package com.valsafen.android.api.source.ssai

import com.google.gson.annotations.SerializedName

/**
 * Whether a stream is on demand or live, named by its "availabilityType" id in JSON.
 */
enum class StreamType(val id: String) {
    @SerializedName("vod") VOD("vod"),
    @SerializedName("live") LIVE("live");

    companion object {
        @JvmStatic
        fun from(id: String): StreamType? = entries.firstOrNull { it.id == id }
    }
}
