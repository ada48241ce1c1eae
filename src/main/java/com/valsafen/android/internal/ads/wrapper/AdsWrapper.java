package com.valsafen.android.internal.ads.wrapper;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.ads.AdBreak;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the wrappers that pass the ads of a player on to an AdEventDispatcher: the ad breaks
 * they know, the current one and whether an ad has started. Each step does nothing by default.
 */
public abstract class AdsWrapper<T extends AdBreak> {
    private final List<T> adBreaks = new ArrayList<>();
    private T currentAdBreak;
    private boolean adStarted;

    public List<T> getAdBreaks() {
        return adBreaks;
    }

    public T getCurrentAdBreak() {
        return currentAdBreak;
    }

    public void setCurrentAdBreak(T currentAdBreak) {
        this.currentAdBreak = currentAdBreak;
    }

    public boolean getAdStarted() {
        return adStarted;
    }

    public void setAdStarted(boolean adStarted) {
        this.adStarted = adStarted;
    }

    public List<Ad> getAds() {
        return Collections.emptyList();
    }

    public List<Ad> getCurrentAds() {
        return getAds();
    }

    public List<Ad> getUpcomingAds() {
        return Collections.emptyList();
    }

    public List<T> getPendingAdBreaks() {
        return Collections.emptyList();
    }

    public boolean isPlaying() {
        return adStarted;
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void removeAllListeners() {
    }

    public void finishCurrentAd() {
    }

    public void release() {
        reset();
    }

    public void reset() {
        adBreaks.clear();
        currentAdBreak = null;
        adStarted = false;
    }
}
