package com.valsafen.android.api.ads.ima;

import com.valsafen.android.api.event.ads.AdsEvent;

/**
 * An event of an ad played through Google IMA.
 */
public interface GoogleImaAdEvent extends AdsEvent {
}
