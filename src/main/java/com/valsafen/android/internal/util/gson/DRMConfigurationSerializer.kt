/*
 * Picks the concrete DRM configuration class from the integration field and deserializes into it.
 * Each known preintegration is read through the context, so the caller's Gson settings and
 * adapters apply to it. The CUSTOM id, and any object without an integration key, is instead read
 * as DRMConfiguration by a private Gson with default settings. That Gson holds no reference to
 * this class, so it never calls back into it. A null result from DRMIntegrationId.from becomes a
 * JsonParseException.
 */
package com.valsafen.android.internal.util.gson

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.DRMIntegrationId
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.AzureDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.ConaxDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.DRMTodayConfiguration
import com.valsafen.android.api.source.drm.preintegration.IrdetoConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.TitaniumDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.VudrmDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.XstreamConfiguration

import java.lang.reflect.Type

class DRMConfigurationSerializer : JsonDeserializer<DRMConfiguration> {

    /**
     * Created once per serializer with no registered adapters, and shared by the CUSTOM and
     * no-integration paths.
     */
    private val gson: Gson = Gson()

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): DRMConfiguration {
        return if (json.asJsonObject.has("integration")) {
            // The when is an expression with no else, so every DRMIntegrationId constant needs its
            // own branch here or the code will not compile.
            when (DRMIntegrationId.from(json.asJsonObject["integration"].asString)) {
                DRMIntegrationId.TITANIUM -> context.deserialize(json, TitaniumDRMConfiguration::class.java)
                DRMIntegrationId.VUDRM -> context.deserialize(json, VudrmDRMConfiguration::class.java)
                DRMIntegrationId.KEYOS -> context.deserialize(json, KeyOSDRMConfiguration::class.java)
                DRMIntegrationId.CONAX -> context.deserialize(json, ConaxDRMConfiguration::class.java)
                DRMIntegrationId.DRMTODAY -> context.deserialize(json, DRMTodayConfiguration::class.java)
                DRMIntegrationId.IRDETO -> context.deserialize(json, IrdetoConfiguration::class.java)
                DRMIntegrationId.XSTREAM -> context.deserialize(json, XstreamConfiguration::class.java)
                DRMIntegrationId.AXINOM -> context.deserialize(json, AxinomDRMConfiguration::class.java)
                DRMIntegrationId.AZURE -> context.deserialize(json, AzureDRMConfiguration::class.java)
                // CUSTOM is read as the base DRMConfiguration type, not as any preintegration
                // class.
                DRMIntegrationId.CUSTOM -> gson.fromJson(json, DRMConfiguration::class.java)
                null -> throw JsonParseException("DRM Integration does not exist")
            }!!
        } else gson.fromJson(json, DRMConfiguration::class.java)
    }
}
