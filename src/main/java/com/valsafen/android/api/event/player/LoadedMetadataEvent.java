package com.valsafen.android.api.event.player;

/**
 * Fired when the source's metadata is loaded, with the current time in seconds.
 */
public interface LoadedMetadataEvent extends PlayerEvent {
    double getCurrentTime();
}
