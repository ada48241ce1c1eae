/*
 * Parses a TypedSource or MediaTailorSource after renaming the legacy "contentProtection" member
 * to "drm". The passed JsonObject is changed in place. Without "integration", or with NONE, it
 * parses as TypedSource, and MEDIATAILOR parses as MediaTailorSource. Other integrations throw.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.mediatailor.MediaTailorSource
import com.valsafen.android.internal.source.SourceIntegration

import java.lang.reflect.Type

internal class TypedSourceSerializer : JsonDeserializer<TypedSource> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): TypedSource {
        val jsonObject: JsonObject = json.asJsonObject
        if (jsonObject.has("contentProtection")) {
            // JsonObject.add replaces an existing member, so when both keys are present,
            // {"drm":A,"contentProtection":B} becomes {"drm":B}.
            jsonObject.add("drm", jsonObject["contentProtection"])
            jsonObject.remove("contentProtection")
        }
        if (jsonObject.has("integration")) {
            return when (SourceIntegration.from(jsonObject["integration"].asString)) {
                SourceIntegration.NONE -> {
                    // The object is turned back into a string and parsed by
                    // ValsaFenSerializer.fromJson. Because TypedSource is not SourceDescription,
                    // that uses the base Gson, which has no TypedSource adapter, so this
                    // deserializer is not entered again. Adapters registered only for source
                    // descriptions do not apply here.
                    ValsaFenSerializer.fromJson(jsonObject.toString(), TypedSource::class.java)
                }
                SourceIntegration.MEDIATAILOR -> {
                    ValsaFenSerializer.fromJson(jsonObject.toString(), MediaTailorSource::class.java)
                }
                else -> throw JsonParseException("Deserializer NOT implemented")
            }
        } else {
            return ValsaFenSerializer.fromJson(jsonObject.toString(), TypedSource::class.java)
        }
    }
}
