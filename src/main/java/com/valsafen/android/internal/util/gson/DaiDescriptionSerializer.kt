/*
 * Picks the VOD or live Google DAI configuration class from availabilityType and lets the Gson
 * context deserialize into it. A missing field or any other stream type throws JsonParseException.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.StreamType
import com.valsafen.android.api.source.ssai.dai.GoogleDaiLiveConfiguration
import com.valsafen.android.api.source.ssai.dai.GoogleDaiVodConfiguration

import java.lang.reflect.Type

class DaiDescriptionSerializer : JsonDeserializer<GoogleDaiConfiguration> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): GoogleDaiConfiguration {
        if (!json.asJsonObject.has("availabilityType")) {
            throw JsonParseException("AvailabilityType does not exist")
        }
        // The else covers every other result of StreamType.from, including null if it can return
        // one, so any added type needs its own branch to be accepted.
        return when (StreamType.from(json.asJsonObject.get("availabilityType").asString)) {
            StreamType.VOD -> context.deserialize<GoogleDaiConfiguration>(json, GoogleDaiVodConfiguration::class.java)
            StreamType.LIVE -> context.deserialize<GoogleDaiConfiguration>(json, GoogleDaiLiveConfiguration::class.java)
            else -> throw JsonParseException("StreamType does not exist")
        }
    }
}
