/*
 * Holds the Gson instances the SDK parses and writes JSON with, all built from one base instance
 * that carries the shared adapters. Source descriptions get a derived instance that adds
 * TypedSource dispatch, and cached source descriptions get one that also adds AdDescription
 * handling. The register methods replace the base or source-description instance with a rebuilt
 * copy, so adapters must be registered before the JSON that needs them is read.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.contentprotection.Response
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.AdDescription
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.ssai.CustomSsaiDescription
import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration
import com.valsafen.android.api.source.ssai.SsaiDescription
import com.valsafen.android.internal.util.ReadOnlyMap

class ValsaFenSerializer {

    companion object {

        /**
         * Hierarchy adapters also match subclasses, while registerTypeAdapter matches only the
         * exact type. This is why ID3FrameSerializer and SsaiDescriptionSerializer can pass
         * subclasses back to the context without recursion. serializeNulls makes null fields
         * appear as JSON nulls.
         */
        private var gson: Gson = GsonBuilder()
            .registerTypeHierarchyAdapter(ReadOnlyMap::class.java, ReadOnlyMapSerializer())
            .registerTypeAdapter(DRMConfiguration::class.java, DRMConfigurationSerializer())
            .registerTypeAdapter(KeyOSDRMConfiguration::class.java, KeyOSDRMConfigurationSerializer())
            .registerTypeAdapter(SsaiDescription::class.java, SsaiDescriptionSerializer())
            .registerTypeHierarchyAdapter(CustomSsaiDescription::class.java, CustomSsaiDescriptionSerializer())
            .registerTypeAdapter(GoogleDaiConfiguration::class.java, DaiDescriptionSerializer())
            .registerTypeAdapter(Request::class.java, ContentProtectionIntegrationRequestSerializer())
            .registerTypeAdapter(Response::class.java, ContentProtectionIntegrationResponseSerializer())
            .registerTypeAdapter(ID3Frame::class.java, ID3FrameSerializer())
            .serializeNulls()
            .create()

        /**
         * This is a copy of the base adapters taken when the class initialises. Later changes to
         * gson through the register methods do not reach this instance or the cached one.
         */
        private var gsonSourceDescription: Gson = gson.newBuilder()
            .registerTypeHierarchyAdapter(TypedSource::class.java, TypedSourceSerializer())
            .create()

        /**
         * Only fromJsonCache reads this instance, and neither register method replaces it.
         */
        private var gsonCachedSourceDescription: Gson = gson.newBuilder()
            .registerTypeHierarchyAdapter(TypedSource::class.java, TypedSourceSerializer())
            .registerTypeHierarchyAdapter(AdDescription::class.java, AdDescriptionSerializer())
            .create()

        @JvmStatic
        fun <T> fromJson(json: String?, objectClass: Class<T>): T =
            when (objectClass) {
                // The check is exact class equality, so a subclass of SourceDescription is parsed
                // by the base Gson.
                SourceDescription::class.java -> gsonSourceDescription.fromJson(json, objectClass)
                else -> gson.fromJson(json, objectClass)
            }

        @JvmStatic
        fun fromJsonCache(json: String?): SourceDescription? =
            gsonCachedSourceDescription.fromJson(json, SourceDescription::class.java)

        @JvmStatic
        fun <T> registerTypeAdapter(type: Class<T>, adapter: Any?, forSourceDescription: Boolean) {
            if (forSourceDescription) {
                // Gson instances cannot be changed after creation, so each registration builds a
                // new one from the current instance, keeping earlier registrations and swapping
                // the field.
                gsonSourceDescription = gsonSourceDescription.newBuilder()
                    .registerTypeAdapter(type, adapter).create()
            } else {
                gson = gson.newBuilder().registerTypeAdapter(type, adapter).create()
            }
        }

        @JvmStatic
        fun <T> registerTypeHierarchyAdapter(type: Class<T>, adapter: Any?, forSourceDescription: Boolean) {
            if (forSourceDescription) {
                gsonSourceDescription = gsonSourceDescription.newBuilder()
                    .registerTypeHierarchyAdapter(type, adapter).create()
            } else {
                gson = gson.newBuilder().registerTypeHierarchyAdapter(type, adapter).create()
            }

        }

        /**
         * Unlike fromJson, this uses an `is` check, so subclasses of SourceDescription are also
         * written with the source-description instance.
         */
        @JvmStatic
        fun toJson(obj: Any?): String =
            when (obj) {
                is SourceDescription -> gsonSourceDescription.toJson(obj)
                else -> gson.toJson(obj)
            }

        @JvmStatic
        fun toJsonTree(obj: Any?): JsonElement? =
            when (obj) {
                is SourceDescription -> gsonSourceDescription.toJsonTree(obj)
                else -> gson.toJsonTree(obj)
            }
    }
}
