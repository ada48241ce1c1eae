package com.valsafen.android.api.ads.ima;

import com.google.ads.interactivemedia.v3.api.AdError;

/**
 * A Google IMA error, passed on under {@link GoogleImaAdEventType#AD_ERROR}.
 */
public interface GoogleImaAdErrorEvent extends GoogleImaAdEvent {
    AdError getAdError();
}
