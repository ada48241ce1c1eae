package com.valsafen.android.api.event.player;

/**
 * Fired when the playback rate changes.
 */
public interface RateChangeEvent extends PlayerEvent {
    double getCurrentTime();

    double getPlaybackRate();
}
