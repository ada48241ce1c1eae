package com.valsafen.android.api.player;

/**
 * What the video is rendered into.
 */
public enum RenderingTarget {
    SURFACE_VIEW,
    TEXTURE_VIEW,
    SURFACE_CONTROL,
    CUSTOM
}
