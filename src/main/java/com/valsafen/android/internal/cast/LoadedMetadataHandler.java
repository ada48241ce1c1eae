/*
 * Adapts the generic event listener interface to CastTrackMonitor, so that a loaded-metadata event
 * from the player reaches the monitor's handler.
 */
package com.valsafen.android.internal.cast;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.player.LoadedMetadataEvent;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards the event unchanged to onLoadedMetadata.
 */
public final class LoadedMetadataHandler implements EventListener<Event> {
    public final CastTrackMonitor owner;

    public LoadedMetadataHandler(CastTrackMonitor castTrackMonitor) {
        this.owner = castTrackMonitor;
    }

    @Override
    public final void handleEvent(Event event) {
        // The cast throws ClassCastException if this listener is registered for another event
        // type. The Kotlin null check then rejects a null event.
        LoadedMetadataEvent loadedMetadataEvent = (LoadedMetadataEvent) event;
        Intrinsics.checkNotNullParameter(loadedMetadataEvent, "p0");
        this.owner.onLoadedMetadata(loadedMetadataEvent);
    }
}
