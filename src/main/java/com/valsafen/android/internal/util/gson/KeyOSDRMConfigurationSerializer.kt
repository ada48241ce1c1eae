/*
 * Builds a KeyOSDRMConfiguration through its Builder, copying only the members that appear in the
 * JSON object. Members that are absent are skipped, so the builder keeps its own defaults for
 * them.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSKeySystemConfiguration

import java.lang.reflect.Type

class KeyOSDRMConfigurationSerializer : JsonDeserializer<KeyOSDRMConfiguration> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): KeyOSDRMConfiguration {
        val builder = KeyOSDRMConfiguration.Builder()
        json.asJsonObject.let { jo ->
            jo.get("customdata")?.let { builder.customdata(it.asString)}
            // The key-system objects go back through the context, so any adapter registered for
            // KeyOSKeySystemConfiguration applies to playready and widevine.
            jo.get("playready")?.let { builder.playready(context.deserialize(it, KeyOSKeySystemConfiguration::class.java))}
            jo.get("widevine")?.let { builder.widevine(context.deserialize(it, KeyOSKeySystemConfiguration::class.java))}
        }
        return builder.build()
    }

}
