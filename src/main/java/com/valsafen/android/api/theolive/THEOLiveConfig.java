package com.valsafen.android.api.theolive;

/**
 * Settings of THEOlive playback: the external session id and whether analytics are off.
 */
public class THEOLiveConfig {
    private final String externalSessionId;
    private final boolean analyticsDisabled;

    private THEOLiveConfig(String externalSessionId, boolean analyticsDisabled) {
        this.externalSessionId = externalSessionId;
        this.analyticsDisabled = analyticsDisabled;
    }

    public String getExternalSessionId() {
        return externalSessionId;
    }

    public boolean getAnalyticsDisabled() {
        return analyticsDisabled;
    }

    public static class Builder {
        private String externalSessionId;
        private boolean analyticsDisabled;

        public Builder externalSessionId(String externalSessionId) {
            this.externalSessionId = externalSessionId;
            return this;
        }

        public Builder analyticsDisabled(boolean analyticsDisabled) {
            this.analyticsDisabled = analyticsDisabled;
            return this;
        }

        public THEOLiveConfig build() {
            return new THEOLiveConfig(externalSessionId, analyticsDisabled);
        }
    }
}
