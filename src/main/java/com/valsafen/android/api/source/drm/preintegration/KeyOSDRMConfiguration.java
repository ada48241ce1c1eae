/*
 * Holds KeyOS DRM settings: custom data for the whole configuration, plus a KeyOS key system
 * configuration with its own custom data for each of PlayReady and Widevine. The constructor is
 * private, so instances come only from the nested builder, and the integration id is always KEYOS.
 */
package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the KeyOS integration: custom data, and per key system settings.
 */
public class KeyOSDRMConfiguration extends DRMConfiguration {
    private final String customdata;

    /**
     * Takes PlayReady before Widevine, the reverse of the parent's order, and swaps them back when
     * it calls super.
     */
    private KeyOSDRMConfiguration(String customdata, KeyOSKeySystemConfiguration playready,
                                  KeyOSKeySystemConfiguration widevine) {
        super(DRMIntegrationId.KEYOS, widevine, playready);
        this.customdata = customdata;
    }

    public String getCustomdata() {
        return customdata;
    }

    /**
     * The cast cannot fail, because the private constructor accepts only KeyOS key systems. An
     * unset key system returns null.
     */
    @Override
    public KeyOSKeySystemConfiguration getPlayready() {
        return (KeyOSKeySystemConfiguration) super.getPlayready();
    }

    @Override
    public KeyOSKeySystemConfiguration getWidevine() {
        return (KeyOSKeySystemConfiguration) super.getWidevine();
    }

    public static class Builder {
        private String customdata;
        private KeyOSKeySystemConfiguration playready;
        private KeyOSKeySystemConfiguration widevine;

        public Builder customdata(String customdata) {
            this.customdata = customdata;
            return this;
        }

        public Builder playready(KeyOSKeySystemConfiguration playready) {
            this.playready = playready;
            return this;
        }

        public Builder widevine(KeyOSKeySystemConfiguration widevine) {
            this.widevine = widevine;
            return this;
        }

        /**
         * Either key system and the custom data stay null when their setters were not called.
         */
        public KeyOSDRMConfiguration build() {
            return new KeyOSDRMConfiguration(customdata, playready, widevine);
        }
    }
}
