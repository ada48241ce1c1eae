/*
 * Holds one cached manifest record in final fields fixed by the constructor and read through
 * getters. As a Serializable Entry it is looked up by getKey, and it keeps the URL the response
 * came from apart from the location URL.
 */
package com.valsafen.android.core.cache.model;

import java.io.Serializable;

/**
 * A cached manifest with the URL it was answered from and its location URL.
 */
public class ManifestEntry implements Entry, Serializable {
    private final String key;
    private final String[] references;
    /**
     * Both URLs are stored as passed, with no check that they differ or are non-null.
     */
    private final String responseURL;
    private final String locationURL;

    public ManifestEntry(String key, String[] references, String responseURL, String locationURL) {
        this.key = key;
        this.references = references;
        this.responseURL = responseURL;
        this.locationURL = locationURL;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String[] getReferences() {
        return references;
    }

    public String getResponseURL() {
        return responseURL;
    }

    public String getLocationURL() {
        return locationURL;
    }
}
