/*
 * Holds the licence URL of one key system and the headers sent with its licence request, both
 * fixed at construction. The builder takes the URL up front and the headers optionally. build()
 * hands both to the protected constructor, which subclasses also use.
 */
package com.valsafen.android.api.source.drm;

import java.util.Map;

/**
 * Where one key system gets its licence, with the headers for that request.
 */
public class KeySystemConfiguration {
    private final String licenseAcquisitionURL;
    private final Map<String, String> headers;

    protected KeySystemConfiguration(String licenseAcquisitionURL, Map<String, String> headers) {
        this.licenseAcquisitionURL = licenseAcquisitionURL;
        this.headers = headers;
    }

    public String getLicenseAcquisitionURL() {
        return licenseAcquisitionURL;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Builder {
        private final String licenseAcquisitionURL;
        /**
         * Stays null unless headers() is called; build() passes it on unchanged.
         */
        private Map<String, String> headers;

        public Builder(String licenseAcquisitionURL) {
            this.licenseAcquisitionURL = licenseAcquisitionURL;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public KeySystemConfiguration build() {
            return new KeySystemConfiguration(licenseAcquisitionURL, headers);
        }
    }
}
