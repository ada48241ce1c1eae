package com.valsafen.android.internal.cast;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.player.LoadedMetadataEvent;

/**
 * Forwards the event unchanged to onLoadedMetadata. It behaves the same as LoadedMetadataListener
 * and LoadedMetadataRelay.
 */
public final class LoadedMetadataHandler implements EventListener {
    public final CastTrackMonitor owner;

    public LoadedMetadataHandler(CastTrackMonitor castTrackMonitor) {
        this.owner = castTrackMonitor;
    }

    @Override
    public final void handleEvent(Event event) {
        LoadedMetadataEvent loadedMetadataEvent = (LoadedMetadataEvent) event;
        od.r_2.h(loadedMetadataEvent, "p0");
        this.owner.onLoadedMetadata(loadedMetadataEvent);
    }
}
