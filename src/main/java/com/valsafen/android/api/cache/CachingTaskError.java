/*
 * Immutable pair of an error code and a description of why a caching task failed, stored exactly
 * as given.
 */
package com.valsafen.android.api.cache;

import com.valsafen.android.api.error.ErrorCode;

/**
 * Why a caching task failed.
 */
public class CachingTaskError {
    private final ErrorCode code;
    private final String description;

    public CachingTaskError(ErrorCode code, String description) {
        this.code = code;
        this.description = description;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
