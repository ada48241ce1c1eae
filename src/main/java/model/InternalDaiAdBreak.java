/*
 * Holds a DAI ad break: its start time and maximum duration are fixed at construction, while its
 * duration, pod info and played flag can change later. Its ads are kept in a mutable list.
 */
package model;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.ads.AdBreak;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google DAI ad break, rebuilt from a cue point or from the pod info of its ads.
 */
public class InternalDaiAdBreak implements AdBreak {
    private final int maxDuration;
    private final int startTime;
    /**
     * getAds returns this list itself, so ads are added by changing it in place.
     */
    private final List<Ad> ads = new ArrayList<>();
    private double duration;
    private AdPodInfo adPodInfo;
    /**
     * False until setPlayed(true) is called.
     */
    private boolean played;

    public InternalDaiAdBreak(int maxDuration, double duration, int startTime, AdPodInfo adPodInfo) {
        this.maxDuration = maxDuration;
        this.duration = duration;
        this.startTime = startTime;
        this.adPodInfo = adPodInfo;
    }

    @Override
    public List<Ad> getAds() {
        return ads;
    }

    /**
     * Both the time offset and getStartTime return the start time given at construction.
     */
    @Override
    public int getTimeOffset() {
        return startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    public void setAdPodInfo(AdPodInfo adPodInfo) {
        this.adPodInfo = adPodInfo;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }
}
