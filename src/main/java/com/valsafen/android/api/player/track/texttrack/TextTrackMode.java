package com.valsafen.android.api.player.track.texttrack;

/**
 * Whether a text track is off, followed without showing, or shown.
 */
public enum TextTrackMode {
    DISABLED,
    HIDDEN,
    SHOWING
}
