package com.valsafen.android.core.cache.model;

/**
 * An entry of the offline store, found by its key.
 */
public interface Entry {
    String getKey();
}
