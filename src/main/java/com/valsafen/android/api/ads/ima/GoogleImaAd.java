package com.valsafen.android.api.ads.ima;

import com.valsafen.android.api.ads.Ad;

import java.util.List;

/**
 * An ad that Google IMA plays.
 */
public interface GoogleImaAd extends Ad {
    com.google.ads.interactivemedia.v3.api.Ad getImaAd();

    List<GoogleImaUniversalAdId> getUniversalAdIds();
}
