/*
 * Turns a JSON object into the matching ID3Frame subclass by reading its "id" string and handing
 * the same JSON back to the Gson context with the concrete class. Three-letter ids (COM, GEO, PIC)
 * and their four-letter counterparts (COMM, GEOB, APIC) map to the same classes. Any id not listed
 * falls through to prefix rules and then to Unknown.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.internal.k1.Id3Utils

import java.lang.reflect.Type

internal class ID3FrameSerializer : JsonDeserializer<ID3Frame> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ID3Frame {
        // Passing a concrete subclass rather than ID3Frame keeps the context from calling back
        // into this deserializer, since it is registered for ID3Frame alone. An object without an
        // "id" member fails on this read before any branch runs.
        return when (val id = json.asJsonObject["id"].asString) {
            "COM" -> {
                context.deserialize(json, ID3Frame.Comments::class.java)
            }
            "GEO" -> {
                context.deserialize(json, ID3Frame.GeneralEncapsulatedObject::class.java)
            }
            "PIC" -> {
                context.deserialize(json, ID3Frame.AttachedPicture::class.java)
            }
            "APIC" -> {
                context.deserialize(json, ID3Frame.AttachedPicture::class.java)
            }
            "CHAP" -> {
                context.deserialize(json, ID3Frame.Chapter::class.java)
            }
            "COMM" -> {
                context.deserialize(json, ID3Frame.Comments::class.java)
            }
            "CTOC" -> {
                context.deserialize(json, ID3Frame.ChapterToc::class.java)
            }
            "GEOB" -> {
                context.deserialize(json, ID3Frame.GeneralEncapsulatedObject::class.java)
            }
            "PRIV" -> {
                context.deserialize(json, ID3Frame.Private::class.java)
            }
            else -> {
                // The prefix checks run before the Yospace check, so "TXXX" becomes Text and
                // "WXXX" becomes Url even if the Yospace check would accept them.
                if (id.startsWith("T")) { // Text frame, which starts with "T"
                    context.deserialize(json, ID3Frame.Text::class.java)
                } else if (id.startsWith("W")) { // URL frame, which starts with "W"
                    context.deserialize(json, ID3Frame.Url::class.java)
                } else if (Id3Utils.isYospaceId3Id(id)) { // Yospace ID3 frame
                    context.deserialize(json, ID3Frame.Yospace::class.java)
                } else { // Any other ID3 frame
                    context.deserialize(json, ID3Frame.Unknown::class.java)
                }
            }
        }
    }
}
