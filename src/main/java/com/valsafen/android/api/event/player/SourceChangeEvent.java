package com.valsafen.android.api.event.player;

import com.valsafen.android.api.source.SourceDescription;

/**
 * Fired when the player's source changes.
 */
public interface SourceChangeEvent extends PlayerEvent {
    SourceDescription getSource();
}
