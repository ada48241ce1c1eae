package com.valsafen.android.core.cache.model;

import java.io.Serializable;

/**
 * A cached media segment as the core engine describes it. The first reference names the task
 * directory it is stored under.
 */
public class SegmentEntry implements Entry, Serializable {
    private final String key;
    private final String[] references;
    private final String manifestURL;
    private final String segmentURLsegmentByteRange;

    public SegmentEntry(String key, String[] references, String manifestURL, String segmentURLsegmentByteRange) {
        this.key = key;
        this.references = references;
        this.manifestURL = manifestURL;
        this.segmentURLsegmentByteRange = segmentURLsegmentByteRange;
    }

    @Override
    public String getKey() {
        return key;
    }

    public String[] getReferences() {
        return references;
    }

    public String getManifestURL() {
        return manifestURL;
    }

    public String getSegmentURLsegmentByteRange() {
        return segmentURLsegmentByteRange;
    }
}
