/*
 * Holds the DRM settings of a source: one key system configuration each for Widevine and
 * PlayReady, and the integration id that chooses who handles them. The builder sets only the two
 * key systems and always produces the CUSTOM integration. Subclasses pass their own id to the
 * protected constructor.
 */
package com.valsafen.android.api.source.drm;

/**
 * The DRM of a source: the integration that handles it and the configuration per key system.
 */
public class DRMConfiguration {
    /**
     * Protected so that vendor subclasses can fix their own id; nothing sets it after
     * construction.
     */
    protected final DRMIntegrationId integration;
    private final KeySystemConfiguration widevine;
    private final KeySystemConfiguration playready;

    protected DRMConfiguration(DRMIntegrationId integration, KeySystemConfiguration widevine,
                               KeySystemConfiguration playready) {
        this.integration = integration;
        this.widevine = widevine;
        this.playready = playready;
    }

    public DRMIntegrationId getIntegration() {
        return integration;
    }

    public KeySystemConfiguration getWidevine() {
        return widevine;
    }

    public KeySystemConfiguration getPlayready() {
        return playready;
    }

    public static class Builder {
        private KeySystemConfiguration widevine;
        private KeySystemConfiguration playready;

        public Builder widevine(KeySystemConfiguration widevine) {
            this.widevine = widevine;
            return this;
        }

        public Builder playready(KeySystemConfiguration playready) {
            this.playready = playready;
            return this;
        }

        public DRMConfiguration build() {
            // Either key system stays null when its setter was not called.
            return new DRMConfiguration(DRMIntegrationId.CUSTOM, widevine, playready);
        }
    }
}
