package com.valsafen.android.api.event.player;

import java.util.Date;

/**
 * Fired as playback advances, with the current time in seconds and, for streams that carry it,
 * the program date-time.
 */
public interface TimeUpdateEvent extends PlayerEvent {
    double getCurrentTime();

    Date getCurrentProgramDateTime();
}
