package com.valsafen.android.api.event.player;

/**
 * Fired when a seek ended, with the current time in seconds.
 */
public interface SeekedEvent extends PlayerEvent {
    double getCurrentTime();
}
