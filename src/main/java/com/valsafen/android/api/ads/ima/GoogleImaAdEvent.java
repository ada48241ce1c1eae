package com.valsafen.android.api.ads.ima;

import com.valsafen.android.api.event.ads.AdsEvent;

import java.util.Map;

/**
 * An event of the Google IMA SDK, passed on under its {@link GoogleImaAdEventType}.
 */
public interface GoogleImaAdEvent extends AdsEvent {
    GoogleImaAd getAd();

    Map<String, String> getAdData();
}
