package com.valsafen.android.api.ads;

/**
 * One ad of an ad break.
 */
public interface Ad {
    String getId();

    AdBreak getAdBreak();
}
