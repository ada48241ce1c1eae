package com.valsafen.android.internal.source

import com.google.gson.annotations.SerializedName

/**
 * The integration a typed source is played through, named by its "integration" id in JSON.
 */
enum class SourceIntegration(val id: String) {
    @SerializedName("none")
    NONE("none"),

    @SerializedName("aws-mediatailor")
    MEDIATAILOR("aws-mediatailor");

    companion object {
        @JvmStatic
        fun from(id: String): SourceIntegration? = entries.firstOrNull { it.id == id }
    }
}
