package com.valsafen.android.api.event.player;

/**
 * Fired when playback waits for data, with the current time in seconds.
 */
public interface WaitingEvent extends PlayerEvent {
    double getCurrentTime();
}
