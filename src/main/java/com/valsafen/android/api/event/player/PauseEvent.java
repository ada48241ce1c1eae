package com.valsafen.android.api.event.player;

/**
 * Fired when playback paused, with the current time in seconds.
 */
public interface PauseEvent extends PlayerEvent {
    double getCurrentTime();
}
