/*
 * Gson deserializer for AdDescription that ignores the JSON it is given.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.source.addescription.AdDescription

import java.lang.reflect.Type

class AdDescriptionSerializer : JsonDeserializer<AdDescription> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): AdDescription? {
        // Always null, so any AdDescription that Gson reads through this class comes back null.
        return null
    }
}
