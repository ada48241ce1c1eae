/*
 * Sets the ad insertion integration to GOOGLE_DAI for every Google DAI stream. It also holds the
 * API key and the stream type that the live and on-demand subclasses pass up.
 */
package com.valsafen.android.api.source.ssai;

/**
 * Google DAI stream settings shared by its on-demand and live forms.
 */
public abstract class GoogleDaiConfiguration extends SsaiDescription {
    private final StreamType availabilityType;
    private final String apiKey;

    protected GoogleDaiConfiguration(StreamType availabilityType, String apiKey) {
        super(SsaiIntegration.GOOGLE_DAI);
        this.availabilityType = availabilityType;
        this.apiKey = apiKey;
    }

    public StreamType getAvailabilityType() {
        return availabilityType;
    }

    public String getApiKey() {
        return apiKey;
    }
}
