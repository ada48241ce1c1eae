/*
 * Holds the THEOlive playback settings as a fixed value built through the nested builder, because
 * the constructor is private. Each builder setter stores one value and returns the builder for
 * chaining, and build() copies the current values into a new config.
 */
package com.valsafen.android.api.theolive;

/**
 * Settings of THEOlive playback: the external session id, whether analytics are off, and the
 * publication discovery and analytics URLs (null for the service's own).
 */
public class THEOLiveConfig {
    private final String externalSessionId;
    private final boolean analyticsDisabled;
    private final String discoveryUrl;
    private final String analyticsUrl;

    private THEOLiveConfig(String externalSessionId, boolean analyticsDisabled, String discoveryUrl, String analyticsUrl) {
        this.externalSessionId = externalSessionId;
        this.analyticsDisabled = analyticsDisabled;
        this.discoveryUrl = discoveryUrl;
        this.analyticsUrl = analyticsUrl;
    }

    public String getExternalSessionId() {
        return externalSessionId;
    }

    public boolean getAnalyticsDisabled() {
        return analyticsDisabled;
    }

    public String getDiscoveryUrl() {
        return discoveryUrl;
    }

    public String getAnalyticsUrl() {
        return analyticsUrl;
    }

    public static class Builder {
        private String externalSessionId;
        /**
         * Defaults to false, so analytics stay on unless analyticsDisabled(true) is called.
         */
        private boolean analyticsDisabled;
        private String discoveryUrl;
        /**
         * The session id and both URLs stay null when their setters are not called.
         */
        private String analyticsUrl;

        public Builder externalSessionId(String externalSessionId) {
            this.externalSessionId = externalSessionId;
            return this;
        }

        public Builder analyticsDisabled(boolean analyticsDisabled) {
            this.analyticsDisabled = analyticsDisabled;
            return this;
        }

        public Builder discoveryUrl(String discoveryUrl) {
            this.discoveryUrl = discoveryUrl;
            return this;
        }

        public Builder analyticsUrl(String analyticsUrl) {
            this.analyticsUrl = analyticsUrl;
            return this;
        }

        /**
         * The builder stays usable after build(); later setter calls do not change configs that
         * were already built.
         */
        public THEOLiveConfig build() {
            return new THEOLiveConfig(externalSessionId, analyticsDisabled, discoveryUrl, analyticsUrl);
        }
    }
}
