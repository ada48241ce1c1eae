/*
 * Player settings gathered by the nested Builder and turned into a ValsaFenConfigImpl by build.
 * The getters return the values as built: multiSession and hlsDateRange default to false,
 * liveOffset, pipConfiguration and the THEOlive config default to null, and networkConfiguration
 * starts as a new NetworkConfiguration. license and licenseUrl are protected and not final, so a
 * subclass can change them after construction. The other fields are final.
 */
package com.valsafen.android.api;

import com.valsafen.android.api.network.NetworkConfiguration;
import com.valsafen.android.api.pip.PipConfiguration;
import com.valsafen.android.api.theolive.THEOLiveConfig;
import com.valsafen.android.internal.config.ValsaFenConfigImpl;

/**
 * How a player is set up: its licence, sessions, live offset, HLS date ranges and
 * picture-in-picture, network and THEOlive settings. Built with {@link Builder}.
 */
public abstract class ValsaFenConfig {
    /**
     * Protected and mutable, unlike the fields below, so subclasses can set the licence after the
     * constructor.
     */
    protected String license;
    protected String licenseUrl;
    private final boolean multiSession;
    /**
     * Boxed so null can mean that the builder never set a live offset.
     */
    private final Integer liveOffset;
    private final boolean hlsDateRange;
    private final PipConfiguration pipConfiguration;
    private final NetworkConfiguration networkConfiguration;
    /** Named as the THEOlive integration reads it. */
    public final THEOLiveConfig THEOLiveConfiguration;

    protected ValsaFenConfig(Builder builder) {
        license = builder.license;
        licenseUrl = builder.licenseUrl;
        multiSession = builder.multiSession;
        liveOffset = builder.liveOffset;
        hlsDateRange = builder.hlsDateRange;
        pipConfiguration = builder.pipConfiguration;
        networkConfiguration = builder.networkConfiguration;
        // The builder's theoLiveConfiguration lands in a public field with no getter.
        THEOLiveConfiguration = builder.theoLiveConfiguration;
    }

    public String getLicense() {
        return license;
    }

    public String getLicenseUrl() {
        return licenseUrl;
    }

    public boolean isMultiSession() {
        return multiSession;
    }

    public Integer getLiveOffset() {
        return liveOffset;
    }

    public boolean isHlsDateRange() {
        return hlsDateRange;
    }

    public PipConfiguration getPipConfiguration() {
        return pipConfiguration;
    }

    public NetworkConfiguration getNetworkConfiguration() {
        return networkConfiguration;
    }

    public static class Builder {
        private String license;
        private String licenseUrl;
        private boolean multiSession;
        private Integer liveOffset;
        private boolean hlsDateRange;
        private PipConfiguration pipConfiguration;
        /**
         * Each Builder starts with its own NetworkConfiguration, so a config has one unless null
         * is passed to networkConfiguration.
         */
        private NetworkConfiguration networkConfiguration = new NetworkConfiguration();
        private THEOLiveConfig theoLiveConfiguration;

        public Builder license(String license) {
            this.license = license;
            return this;
        }

        public Builder licenseUrl(String licenseUrl) {
            this.licenseUrl = licenseUrl;
            return this;
        }

        public Builder multiSession(boolean multiSession) {
            this.multiSession = multiSession;
            return this;
        }

        /**
         * The setter takes an int, so once it is called the offset cannot go back to null.
         */
        public Builder liveOffset(int liveOffset) {
            this.liveOffset = liveOffset;
            return this;
        }

        public Builder hlsDateRange(boolean hlsDateRange) {
            this.hlsDateRange = hlsDateRange;
            return this;
        }

        public Builder pipConfiguration(PipConfiguration pipConfiguration) {
            this.pipConfiguration = pipConfiguration;
            return this;
        }

        public Builder networkConfiguration(NetworkConfiguration networkConfiguration) {
            this.networkConfiguration = networkConfiguration;
            return this;
        }

        public Builder theoLiveConfiguration(THEOLiveConfig theoLiveConfiguration) {
            this.theoLiveConfiguration = theoLiveConfiguration;
            return this;
        }

        /**
         * Each call makes a new ValsaFenConfigImpl from this builder's current values, so one
         * builder can produce several configs.
         */
        public ValsaFenConfig build() {
            return new ValsaFenConfigImpl(this);
        }
    }
}
