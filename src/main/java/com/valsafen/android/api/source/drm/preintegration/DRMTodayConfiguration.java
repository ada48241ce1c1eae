package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.api.source.drm.DRMIntegrationId;

/**
 * DRM configuration handled by the DRMToday integration; read from JSON.
 */
public class DRMTodayConfiguration extends DRMConfiguration {
    public DRMTodayConfiguration() {
        super(DRMIntegrationId.DRMTODAY, null, null);
    }
}
