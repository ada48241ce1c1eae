/*
 * Bridges Gson and CustomSsaiDescriptionRegistry. Reading hands the whole JSON text, along with
 * its integration name, to the registry. Writing takes the registry's text and parses it back into
 * a JSON tree. When the registry returns null, this class logs a warning and yields null on read
 * or JSON null on write instead of throwing. Only a missing integration key throws.
 */
package com.valsafen.android.internal.util.gson

import android.util.Log

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.CustomSsaiDescriptionRegistry

import java.lang.reflect.Type

class CustomSsaiDescriptionSerializer : JsonSerializer<CustomSsaiDescription>, JsonDeserializer<CustomSsaiDescription?> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext) : CustomSsaiDescription? {
        val jsonObject = json.asJsonObject
        if (!jsonObject.has("integration")) {
            throw JsonParseException("Integration does not exist")
        }
        // asString throws if integration is an object or array rather than a primitive.
        val integration = jsonObject["integration"].asString
        // The whole object, integration key included, is re-serialized, so the registry's handler
        // sees every field.
        val serializedSsaiDescription = jsonObject.toString()
        val deserializedSsaiDescription = CustomSsaiDescriptionRegistry.deserialize(integration, serializedSsaiDescription)
        if (deserializedSsaiDescription == null) {
            Log.w("CustomSsaiDescription", "No serializer registered for custom SSAI integration \"$integration\"")
        }
        return deserializedSsaiDescription
    }

    override fun serialize(ssaiDescription: CustomSsaiDescription, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        val serializedSsaiDescription = CustomSsaiDescriptionRegistry.serialize(ssaiDescription)
        if (serializedSsaiDescription == null) {
            Log.w("CustomSsaiDescription", "No serializer registered for custom SSAI integration \"${ssaiDescription.customIntegration}\"")
            return JsonNull.INSTANCE
        }
        // Malformed text from the registry makes parseString throw JsonSyntaxException.
        return JsonParser.parseString(serializedSsaiDescription)
    }
}
