/*
 * Builds a ResponseImpl from a JSON object. The nested request goes back through the Gson context,
 * so whatever deserializer the context holds for Request applies to it. Headers become a string
 * map and the body is decoded from Base64.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.internal.contentprotection.ResponseImpl

import java.lang.reflect.Type

class ContentProtectionIntegrationResponseSerializer : JsonDeserializer<Response> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Response {
        val jsonObject = json.asJsonObject
        // A missing or JSON-null request field yields null here, and that null is handed to
        // ResponseImpl unchanged.
        val request = context.deserialize<Request>(
            jsonObject.get("request"),
            Request::class.java
        )
        val headers = jsonObject.get("headers").asJsonObject.entrySet().associate {
            it.key to it.value.asString
        }
        val body = Base64.decode(jsonObject.get("body").asString, Base64.DEFAULT)
        return ResponseImpl(
            request,
            jsonObject.get("url").asString,
            jsonObject.get("status").asInt,
            jsonObject.get("statusText").asString,
            headers,
            body
        )
    }
}
