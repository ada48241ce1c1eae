package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the Titanium integration; read from JSON.
 */
public class TitaniumDRMConfiguration extends DRMConfiguration {
    public TitaniumDRMConfiguration() {
        super(DRMIntegrationId.TITANIUM, null, null);
    }
}
