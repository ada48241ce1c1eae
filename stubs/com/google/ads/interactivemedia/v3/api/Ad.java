// Stand-in for the Google IMA SDK's Ad: one ad of an ad tag.
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String adId;
    private final double duration;
    private final AdPodInfo adPodInfo;
    private final UniversalAdId[] universalAdIds;

    public Ad(String adId, double duration, AdPodInfo adPodInfo, UniversalAdId[] universalAdIds) {
        this.adId = adId;
        this.duration = duration;
        this.adPodInfo = adPodInfo;
        this.universalAdIds = universalAdIds;
    }

    public String getAdId() {
        return adId;
    }

    public double getDuration() {
        return duration;
    }

    public AdPodInfo getAdPodInfo() {
        return adPodInfo;
    }

    /**
     * Width and height are fixed at 0 in this stub, whereas IMA reports the selected media file's
     * size.
     */
    public int getVastMediaWidth() {
        return 0;
    }

    public int getVastMediaHeight() {
        return 0;
    }

    public UniversalAdId[] getUniversalAdIds() {
        return universalAdIds;
    }
}
