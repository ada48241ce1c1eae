package com.valsafen.android.api.source.ssai

import com.google.gson.JsonParser

/**
 * The JSON forms of custom ad insertions, one serializer per integration id.
 */
object CustomSsaiDescriptionRegistry {

    interface Serializer<T : CustomSsaiDescription> {
        fun fromJson(json: String): T

        fun toJson(description: T): String
    }

    private val serializers = java.util.concurrent.ConcurrentHashMap<String, Serializer<*>>()

    @JvmStatic
    fun register(integration: String, serializer: Serializer<*>) {
        serializers[integration] = serializer
    }

    @JvmStatic
    fun unregister(integration: String) {
        serializers.remove(integration)
    }

    /** @return the description, or null when no serializer is registered for the integration. */
    @JvmStatic
    fun deserialize(integration: String, json: String): CustomSsaiDescription? =
        serializers[integration]?.fromJson(json)

    /**
     * @return the JSON text with "integration" set to the description's integration, or null when
     * no serializer is registered for it.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun serialize(description: CustomSsaiDescription): String? {
        val serializer = serializers[description.customIntegration] as Serializer<CustomSsaiDescription>? ?: return null
        val json = JsonParser.parseString(serializer.toJson(description)).asJsonObject
        json.addProperty("integration", description.customIntegration)
        return json.toString()
    }
}
