package com.valsafen.android.api.event.ads;

import com.valsafen.android.api.ads.AdBreak;

/**
 * An ads event about an ad break.
 */
public interface AdBreakEvent extends AdsEvent {
    AdBreak getAdBreak();
}
