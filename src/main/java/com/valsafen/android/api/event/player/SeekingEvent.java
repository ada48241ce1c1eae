package com.valsafen.android.api.event.player;

/**
 * Fired when a seek started, with the current time in seconds.
 */
public interface SeekingEvent extends PlayerEvent {
    double getCurrentTime();
}
