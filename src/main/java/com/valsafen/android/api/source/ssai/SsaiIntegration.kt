package com.valsafen.android.api.source.ssai

import com.google.gson.annotations.SerializedName

/**
 * The server-side ad insertion a source uses, named by its "integration" id in JSON. Any id that
 * is not built in names a custom integration.
 */
enum class SsaiIntegration(val id: String) {
    @SerializedName("google-dai") GOOGLE_DAI("google-dai"),
    @SerializedName("custom") CUSTOM("custom");

    companion object {
        @JvmStatic
        fun from(id: String): SsaiIntegration = entries.firstOrNull { it.id == id } ?: CUSTOM
    }
}
