/*
 * Wraps an IMA SDK ad as the player's GoogleImaAd. The id and the universal ad ids are read from
 * the SDK ad on each call, while the break and the integration kind stay fixed from construction.
 */
package com.valsafen.android.internal.ads.ima

import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.ima.GoogleImaAd
import com.valsafen.android.api.ads.ima.GoogleImaUniversalAdId
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.google.ads.interactivemedia.v3.api.Ad as ImaSdkAd

/**
 * An ad that IMA loaded, in its ad break.
 */
class ImaAd(private val imaAd: ImaSdkAd, private val adBreak: ImaAdBreak, private val integration: AdIntegrationKind) : GoogleImaAd {
    override fun getId(): String = imaAd.adId

    override fun getAdBreak(): AdBreak = adBreak

    override fun getIntegration(): AdIntegrationKind = integration

    override fun getImaAd(): ImaSdkAd = imaAd

    /**
     * Builds a new list of wrappers on every call.
     */
    override fun getUniversalAdIds(): List<GoogleImaUniversalAdId> = imaAd.universalAdIds.map { ImaUniversalAdId(it) }
}
