/*
 * Gson adapter that stores byte arrays as unwrapped Base64 strings and decodes them back.
 */
package com.valsafen.android.internal.util.gson

import android.util.Base64

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ByteArrayAsBase64TypeAdapter : TypeAdapter<ByteArray>() {
    override fun write(writer: JsonWriter, value: ByteArray) {
        writer.value(Base64.encodeToString(value, Base64.NO_WRAP))
    }

    override fun read(reader: JsonReader): ByteArray {
        // Throws on a token that is not a string or number, or on invalid Base64.
        return Base64.decode(reader.nextString(), Base64.NO_WRAP)
    }
}
