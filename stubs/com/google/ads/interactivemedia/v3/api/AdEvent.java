// Stand-in for the Google IMA SDK's AdEvent: what happened to the ads of an ads manager.
package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

public class AdEvent {
    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    /**
     * Some IMA event types, such as LOG, are absent here.
     */
    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, STARTED,
        FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, SKIPPED, CLICKED, TAPPED, ICON_TAPPED,
        ICON_FALLBACK_IMAGE_CLOSED, PAUSED, RESUMED, AD_PROGRESS, AD_BREAK_STARTED, AD_BREAK_ENDED,
        AD_BUFFERING, CUEPOINTS_CHANGED, AD_BREAK_FETCH_ERROR
    }

    private final AdEventType type;
    private final Ad ad;
    private final Map<String, String> adData;

    public AdEvent(AdEventType type, Ad ad, Map<String, String> adData) {
        this.type = type;
        this.ad = ad;
        this.adData = adData;
    }

    public AdEventType getType() {
        return type;
    }

    public Ad getAd() {
        return ad;
    }

    public Map<String, String> getAdData() {
        return adData;
    }
}
