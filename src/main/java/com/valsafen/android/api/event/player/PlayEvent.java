package com.valsafen.android.api.event.player;

/**
 * Fired when playback was requested, with the current time in seconds.
 */
public interface PlayEvent extends PlayerEvent {
    double getCurrentTime();
}
