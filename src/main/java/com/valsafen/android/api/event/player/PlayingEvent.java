package com.valsafen.android.api.event.player;

/**
 * Fired when playback started or resumed, with the current time in seconds.
 */
public interface PlayingEvent extends PlayerEvent {
    double getCurrentTime();
}
