package com.valsafen.android.api.ads.ima

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.valsafen.android.api.Integration
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription

/**
 * Google IMA client-side ads of a player: ad tags requested directly or scheduled at an offset.
 */
interface GoogleImaIntegration : Integration {
    var adsRenderingSettings: AdsRenderingSettings?

    fun requestAds(adsRequest: AdsRequest, adsRenderingSettings: AdsRenderingSettings?)

    fun schedule(googleImaAdDescription: GoogleImaAdDescription)

    fun focus()
}
