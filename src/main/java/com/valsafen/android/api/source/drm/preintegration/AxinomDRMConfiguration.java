/*
 * Adds a licence token to the DRM settings and fixes the integration id to AXINOM through the
 * parent's protected constructor, so the parent's builder is not used for it.
 */
package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;
import com.valsafen.android.api.source.drm.KeySystemConfiguration;

/**
 * DRM configuration handled by the Axinom integration, with its licence token.
 */
public class AxinomDRMConfiguration extends DRMConfiguration {
    private final String token;

    /**
     * Either key system may be null; the token is stored as given.
     */
    public AxinomDRMConfiguration(String token, KeySystemConfiguration widevine, KeySystemConfiguration playready) {
        super(DRMIntegrationId.AXINOM, widevine, playready);
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
