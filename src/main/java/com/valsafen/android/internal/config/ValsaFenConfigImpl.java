package com.valsafen.android.internal.config;

import com.valsafen.android.api.ValsaFenConfig;

/**
 * The config that the Builder makes; the loader fills in a licence from the manifest.
 */
public class ValsaFenConfigImpl extends ValsaFenConfig {
    public ValsaFenConfigImpl(Builder builder) {
        super(builder);
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setLicenseUrl(String licenseUrl) {
        this.licenseUrl = licenseUrl;
    }
}
