/*
 * Picks the concrete SsaiDescription type from the "integration" string and lets the Gson context
 * parse the whole object as that type. An object without "integration" is rejected with
 * JsonParseException. GOOGLE_DAI maps to GoogleDaiConfiguration and CUSTOM to
 * CustomSsaiDescription. Any other value that SsaiIntegration.from yields also throws.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.api.source.ssai.SsaiIntegration

import java.lang.reflect.Type

internal class SsaiDescriptionSerializer : JsonDeserializer<SsaiDescription> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): SsaiDescription {
        if (!json.asJsonObject.has("integration"))
            throw JsonParseException("Integration does not exist")

        return SsaiIntegration.from(json.asJsonObject["integration"].asString).let { integration ->
            when (integration) {
                // Both concrete classes have their own adapters in ValsaFenSerializer, so the
                // context hands the object to them and not back to this deserializer.
                SsaiIntegration.GOOGLE_DAI -> context.deserialize<SsaiDescription>(json, GoogleDaiConfiguration::class.java)
                SsaiIntegration.CUSTOM -> context.deserialize<SsaiDescription>(json, CustomSsaiDescription::class.java)
                else -> throw JsonParseException("SSAI Integration does not exist")
            }
        }
    }
}
