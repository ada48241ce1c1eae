/*
 * Holds the engine's metadata for one cached segment in final fields set once by the constructor
 * and read through getters. As a Serializable Entry it is found by getKey, while the manifest URL
 * and quality id tie it to a stream and one of its renditions.
 */
package com.valsafen.android.core.cache.model;

import java.io.Serializable;

/**
 * What the core engine knows of a cached segment: its quality, size and media times.
 */
public class SegmentMetadataEntry implements Entry, Serializable {
    private final String key;
    private final String[] references;
    private final String manifestURL;
    private final String qualityId;
    private final String segmentURLsegmentByteRange;
    /**
     * An int, so the type itself caps the recorded size at Integer.MAX_VALUE bytes.
     */
    private final int byteSize;
    /**
     * Media times kept as one flat array of doubles; this class places no rule on its length or
     * order.
     */
    private final double[] startsAndEnds;

    public SegmentMetadataEntry(String key, String[] references, String manifestURL, String qualityId,
                                String segmentURLsegmentByteRange, int byteSize, double[] startsAndEnds) {
        this.key = key;
        this.references = references;
        this.manifestURL = manifestURL;
        this.qualityId = qualityId;
        this.segmentURLsegmentByteRange = segmentURLsegmentByteRange;
        this.byteSize = byteSize;
        this.startsAndEnds = startsAndEnds;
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

    public String getQualityId() {
        return qualityId;
    }

    public String getSegmentURLsegmentByteRange() {
        return segmentURLsegmentByteRange;
    }

    public int getByteSize() {
        return byteSize;
    }

    public double[] getStartsAndEnds() {
        return startsAndEnds;
    }
}
