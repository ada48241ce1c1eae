package com.valsafen.android.api.source.ssai

/**
 * An ad insertion that the app adds itself; [customIntegration] names it in JSON, where the
 * serializer registered for it in [CustomSsaiDescriptionRegistry] reads and writes it.
 */
abstract class CustomSsaiDescription(val customIntegration: String) : SsaiDescription(SsaiIntegration.CUSTOM)
