/*
 * Describes one playable stream and how it is built. The Builder gathers the URL and the optional
 * settings through chained setters, and build() passes them to the protected constructor, which
 * stores each one as given. Only the builder and subclasses can reach that constructor, so a
 * subclass is the only way a source gets an integration other than NONE. Any builder field left
 * unset stays null in the result.
 */
package com.valsafen.android.api.source;

import com.valsafen.android.api.latency.LatencyConfiguration;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.ssai.SsaiDescription;
import com.valsafen.android.internal.source.SourceIntegration;

import java.util.Map;

/**
 * One stream of a source: its URL, type, DRM, SSAI, headers and latency settings.
 */
public class TypedSource {
    private final String src;
    private final SourceType type;
    private final DRMConfiguration drm;
    private final SsaiDescription ssai;
    private final Map<String, String> headers;
    private final LatencyConfiguration latencyConfiguration;
    /**
     * Protected so that subclasses can set it through the constructor; the public builder always
     * passes SourceIntegration.NONE.
     */
    protected final SourceIntegration integration;

    protected TypedSource(String src, SourceType type, DRMConfiguration drm, SsaiDescription ssai,
                          Map<String, String> headers, LatencyConfiguration latencyConfiguration,
                          SourceIntegration integration) {
        this.src = src;
        this.type = type;
        this.drm = drm;
        this.ssai = ssai;
        this.headers = headers;
        this.latencyConfiguration = latencyConfiguration;
        this.integration = integration;
    }

    public String getSrc() {
        return src;
    }

    public SourceType getType() {
        return type;
    }

    public DRMConfiguration getDrm() {
        return drm;
    }

    public SsaiDescription getSsai() {
        return ssai;
    }

    /**
     * Returns the map that was passed in, which is null when no headers were set.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public LatencyConfiguration getLatencyConfiguration() {
        return latencyConfiguration;
    }

    public SourceIntegration getIntegration() {
        return integration;
    }

    public static class Builder {
        /**
         * The URL is fixed when the builder is made; every other field can be set in any order, or
         * left null.
         */
        protected final String src;
        protected SourceType type;
        protected DRMConfiguration drm;
        protected SsaiDescription ssai;
        protected Map<String, String> headers;
        protected LatencyConfiguration latencyConfiguration;

        public Builder(String src) {
            this.src = src;
        }

        public Builder type(SourceType type) {
            this.type = type;
            return this;
        }

        public Builder drm(DRMConfiguration drm) {
            this.drm = drm;
            return this;
        }

        public Builder ssai(SsaiDescription ssai) {
            this.ssai = ssai;
            return this;
        }

        public Builder headers(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder latencyConfiguration(LatencyConfiguration latencyConfiguration) {
            this.latencyConfiguration = latencyConfiguration;
            return this;
        }

        /**
         * Each call makes a new source from the builder's current values, so one builder can
         * produce several sources.
         */
        public TypedSource build() {
            return new TypedSource(src, type, drm, ssai, headers, latencyConfiguration, SourceIntegration.NONE);
        }
    }
}
