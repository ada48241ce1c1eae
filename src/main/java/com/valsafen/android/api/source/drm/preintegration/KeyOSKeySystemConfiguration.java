package com.valsafen.android.api.source.drm.preintegration;

import com.valsafen.android.api.source.drm.KeySystemConfiguration;

/**
 * KeyOS settings of one key system: its licence URL and custom data.
 */
public class KeyOSKeySystemConfiguration extends KeySystemConfiguration {
    private final String customdata;

    public KeyOSKeySystemConfiguration(String licenseAcquisitionURL, String customdata) {
        super(licenseAcquisitionURL, null);
        this.customdata = customdata;
    }

    public String getCustomdata() {
        return customdata;
    }
}
