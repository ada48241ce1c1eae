package com.valsafen.android.api.event.player;

/**
 * Fired when playback reached the end, with the current time in seconds.
 */
public interface EndedEvent extends PlayerEvent {
    double getCurrentTime();
}
