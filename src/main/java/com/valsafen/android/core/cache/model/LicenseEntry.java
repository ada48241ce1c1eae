/*
 * Holds one offline licence record in final fields set once by the constructor and read back
 * through getters. As a Serializable Entry it is looked up by getKey, and its key-set id names the
 * stored licence.
 */
package com.valsafen.android.core.cache.model;

import java.io.Serializable;

/**
 * An offline DRM licence of cached content, by its key-set id.
 */
public class LicenseEntry implements Entry, Serializable {
    private final String key;
    private final String[] references;
    /**
     * Kept exactly as passed, null included, since the constructor does no checks.
     */
    private final String offlineLicenseKeySetId;

    public LicenseEntry(String key, String[] references, String offlineLicenseKeySetId) {
        this.key = key;
        this.references = references;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String[] getReferences() {
        return references;
    }

    public String getOfflineLicenseKeySetId() {
        return offlineLicenseKeySetId;
    }
}
