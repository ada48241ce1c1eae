package com.valsafen.android.api.source.drm

import com.google.gson.annotations.SerializedName

/**
 * The DRM vendors with their own configuration, named by the "integration" id in JSON.
 */
enum class DRMIntegrationId(val id: String) {
    @SerializedName("titanium") TITANIUM("titanium"),
    @SerializedName("vudrm") VUDRM("vudrm"),
    @SerializedName("keyos") KEYOS("keyos"),
    @SerializedName("conax") CONAX("conax"),
    @SerializedName("drmtoday") DRMTODAY("drmtoday"),
    @SerializedName("irdeto") IRDETO("irdeto"),
    @SerializedName("xstream") XSTREAM("xstream"),
    @SerializedName("axinom") AXINOM("axinom"),
    @SerializedName("azure") AZURE("azure"),
    @SerializedName("custom") CUSTOM("custom");

    companion object {
        /** @return the integration with this id, or null for an unknown id. */
        @JvmStatic
        fun from(id: String): DRMIntegrationId? = entries.firstOrNull { it.id == id }
    }
}
