package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the Conax integration; read from JSON.
 */
public class ConaxDRMConfiguration extends DRMConfiguration {
    public ConaxDRMConfiguration() {
        super(DRMIntegrationId.CONAX, null, null);
    }
}
