package com.valsafen.android.api.player;

/**
 * How the video is fitted into the view.
 */
public enum AspectRatio {
    FIT,
    FILL,
    ASPECT_FILL
}
