package com.valsafen.android.api.source.ssai;

/**
 * The server-side ad insertion of a source.
 */
public abstract class SsaiDescription {
    private final SsaiIntegration integration;

    protected SsaiDescription(SsaiIntegration integration) {
        this.integration = integration;
    }

    public SsaiIntegration getIntegration() {
        return integration;
    }
}
