package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.internal.ads.ima.ImaIntegration

/**
 * Creates the Google IMA integration of a player view, to be added to its player.
 */
object GoogleImaIntegrationFactory {
    @JvmStatic
    @JvmOverloads
    fun createGoogleImaIntegration(
        valsafenView: ValsaFenView,
        imaSdkSettings: ImaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings(),
    ): GoogleImaIntegration = ImaIntegration(valsafenView, imaSdkSettings)
}
