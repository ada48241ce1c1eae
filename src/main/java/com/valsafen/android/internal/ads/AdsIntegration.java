package com.valsafen.android.internal.ads;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.source.addescription.AdDescription;

import java.util.List;

/**
 * A client-side ad integration, asked by the player's ads for what it plays and schedules.
 */
public interface AdsIntegration {
    AdBreak getCurrentAdBreak();

    List<Ad> getCurrentAds();

    List<Ad> getScheduledAds();

    boolean isAdPlaying();

    void schedule(AdDescription adDescription);

    void skip();
}
