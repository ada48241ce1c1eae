// Stand-in for the Google IMA SDK's AdsRenderingSettings: how a loaded ads manager plays its ads.
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    private double playAdsAfterTime = -1;

    public double getPlayAdsAfterTime() {
        return playAdsAfterTime;
    }

    public void setPlayAdsAfterTime(double playAdsAfterTime) {
        this.playAdsAfterTime = playAdsAfterTime;
    }
}
