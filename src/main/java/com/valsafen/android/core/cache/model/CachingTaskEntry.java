/*
 * Holds the stored form of a caching task so that the task can be rebuilt later. It keeps the task
 * id, the source and caching parameters the task was made with, and its progress. The constructor
 * sets every field once.
 */
package com.valsafen.android.core.cache.model;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.internal.cacheservice.CachingProgress;

/**
 * A caching task as it is stored, in JSON, so that it can be restored.
 */
public class CachingTaskEntry implements Entry {
    private final String id;
    private final String key;
    private final SourceDescription sourceDescription;
    private final CachingParameters parameters;
    private final CachingProgress progress;

    public CachingTaskEntry(String id, String key, SourceDescription sourceDescription,
                            CachingParameters parameters, CachingProgress progress) {
        this.id = id;
        this.key = key;
        this.sourceDescription = sourceDescription;
        this.parameters = parameters;
        this.progress = progress;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns key rather than id, so the Entry key and the task id are separate values, each
     * passed to the constructor on its own.
     */
    @Override
    public String getKey() {
        return key;
    }

    public SourceDescription getSourceDescription() {
        return sourceDescription;
    }

    public CachingParameters getParameters() {
        return parameters;
    }

    public CachingProgress getProgress() {
        return progress;
    }
}
