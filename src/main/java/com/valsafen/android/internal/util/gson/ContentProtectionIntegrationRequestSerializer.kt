/*
 * Maps a content protection Request to and from a JSON object with url, method, headers and body
 * keys, the body carried as Base64 text. deserialize builds the Request from its url and then
 * assigns method, headers and body on it; serialize writes the same four keys back.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.RequestMethod

import java.lang.reflect.Type

class ContentProtectionIntegrationRequestSerializer : JsonSerializer<Request>,
    JsonDeserializer<Request> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Request {
        // Any missing key makes get return null, and the chained access on it then throws a
        // NullPointerException.
        val jsonObject = json.asJsonObject
        return Request(jsonObject.get("url").asString).apply {
            // Uppercasing lets a lowercase method name match its constant; a name with no matching
            // constant makes valueOf throw IllegalArgumentException.
            method = RequestMethod.valueOf(
                jsonObject
                    .get("method").asString
                    .uppercase()
            )
            // Each header value must be a JSON primitive, since asString throws on nested objects
            // or arrays.
            headers = jsonObject.get("headers").asJsonObject.entrySet()
                .associate {
                    it.key to it.value.asString
                }
            body =
                Base64.decode(jsonObject.get("body").asString, Base64.DEFAULT)
        }
    }

    override fun serialize(
        request: Request
        ,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        jsonObject.addProperty("url", request.url)
        // The method is written with toString(), which deserialize must be able to uppercase back
        // into a constant name.
        jsonObject.addProperty("method", request.method.toString())
        val headersJson = JsonObject()
        request.headers.forEach { headersJson.addProperty(it.key, it.value) }
        jsonObject.add("headers", headersJson)
        // Base64.DEFAULT breaks the text into lines, unlike the NO_WRAP form that
        // ByteArrayAsBase64TypeAdapter writes.
        jsonObject.addProperty("body", Base64.encodeToString(request.body, Base64.DEFAULT))
        return jsonObject
    }

}
