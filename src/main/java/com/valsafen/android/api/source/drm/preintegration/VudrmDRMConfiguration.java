package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the Vudrm integration; read from JSON.
 */
public class VudrmDRMConfiguration extends DRMConfiguration {
    public VudrmDRMConfiguration() {
        super(DRMIntegrationId.VUDRM, null, null);
    }
}
