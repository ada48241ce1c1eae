/*
 * Adds a licence token and a certificate URL to the DRM settings and fixes the integration id to
 * AZURE.
 */
package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;
import com.valsafen.android.api.source.drm.KeySystemConfiguration;

/**
 * DRM configuration handled by the Azure integration, with its licence token and certificate URL.
 */
public class AzureDRMConfiguration extends DRMConfiguration {
    private final String token;
    private final String certificateURL;

    public AzureDRMConfiguration(String token, String certificateURL, KeySystemConfiguration widevine,
                                 KeySystemConfiguration playready) {
        super(DRMIntegrationId.AZURE, widevine, playready);
        this.token = token;
        this.certificateURL = certificateURL;
    }

    public String getToken() {
        return token;
    }

    public String getCertificateURL() {
        // A missing certificate URL reads as an empty string, so this getter never returns null;
        // the token getter has no such default.
        return certificateURL == null ? "" : certificateURL;
    }
}
