package com.valsafen.android.api.player;

/**
 * How much the player loads before playback starts.
 */
public enum PreloadType {
    NONE,
    METADATA,
    AUTO
}
