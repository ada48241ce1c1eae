package com.valsafen.android.internal.ads.ima;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.event.ads.AdIntegrationKind;

import java.util.ArrayList;
import java.util.List;

/**
 * An IMA ad break: its offset in the content and its ads by their position in the pod.
 */
public class ImaAdBreak implements AdBreak {
    private final int timeOffset;
    private final AdIntegrationKind integration;
    private final List<ImaAd> ads = new ArrayList<>();
    private AdPodInfo podInfo;

    public ImaAdBreak(int timeOffset, AdIntegrationKind integration) {
        this.timeOffset = timeOffset;
        this.integration = integration;
    }

    @Override
    public List<ImaAd> getAds() {
        return ads;
    }

    @Override
    public int getTimeOffset() {
        return timeOffset;
    }

    public AdIntegrationKind getIntegration() {
        return integration;
    }

    public AdPodInfo getPodInfo() {
        return podInfo;
    }

    public void setPodInfo(AdPodInfo podInfo) {
        this.podInfo = podInfo;
    }

    /**
     * Puts the ad at its index, in place of an ad already there; the positions before it that
     * no ad holds yet stay empty.
     */
    public void addAd(int index, ImaAd ad) {
        while (ads.size() <= index) {
            ads.add(null);
        }
        ads.set(index, ad);
    }
}
