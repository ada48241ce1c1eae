package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the Xstream integration; read from JSON.
 */
public class XstreamConfiguration extends DRMConfiguration {
    public XstreamConfiguration() {
        super(DRMIntegrationId.XSTREAM, null, null);
    }
}
