package com.valsafen.android.api.cache

/**
 * The cache is UNINITIALISED until its stored tasks have been restored.
 */
enum class CacheStatus {
    UNINITIALISED,
    INITIALISED,
}
