package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the Irdeto integration; read from JSON.
 */
public class IrdetoConfiguration extends DRMConfiguration {
    public IrdetoConfiguration() {
        super(DRMIntegrationId.IRDETO, null, null);
    }
}
