/*
 * Reads a ReadOnlyMap subclass by first parsing the JSON into a plain HashMap and then calling
 * that subclass's one-argument Map constructor through reflection. Writing goes the other way and
 * emits only the wrapped data map. ValsaFenSerializer registers this as a hierarchy adapter, so
 * typeOfT is the concrete subclass being read.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.valsafen.android.internal.util.ReadOnlyMap

import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Type
import java.util.HashMap

internal class ReadOnlyMapSerializer : JsonSerializer<ReadOnlyMap<*, *>>, JsonDeserializer<ReadOnlyMap<*, *>?>{

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ReadOnlyMap<*, *>? {
        val data = context.deserialize<HashMap<*, *>>(json, HashMap::class.java)
        try {
            // typeOfT is cast to a raw Class so its declared constructor taking exactly one Map
            // can be looked up.
            val constructor: Constructor<*> = (typeOfT as Class<*>).getDeclaredConstructor(Map::class.java)
            // This lets the constructor be called even when it is not public.
            constructor.isAccessible = true
            return constructor.newInstance(data) as ReadOnlyMap<*, *>
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        // Each of the four reflective failures is printed and then ends here, so the caller
        // receives null instead of a map.
        return null
    }

    override fun serialize(data: ReadOnlyMap<*, *>?, typeOfSrc: Type, context: JsonSerializationContext): JsonElement? {
        // A null map, or one whose data is null, returns null to Gson instead of an element.
        return data?.data?.let { context.serialize(it) }
    }
}
