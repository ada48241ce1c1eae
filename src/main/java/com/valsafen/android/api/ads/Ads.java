package com.valsafen.android.api.ads;

import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.ads.AdsEvent;
import com.valsafen.android.api.source.addescription.AdDescription;

import java.util.List;

/**
 * The player's ads: what plays now, what is scheduled, and the integrations that insert them.
 */
public interface Ads extends EventDispatcher<AdsEvent> {
    AdBreak getCurrentAdBreak();

    List<Ad> getCurrentAds();

    List<Ad> getScheduledAds();

    Omid getOmid();

    boolean isPlaying();

    void registerServerSideIntegration(String integrationId, ServerSideAdIntegrationFactory integrationFactory);

    void schedule(AdDescription adDescription);

    void skip();
}
