package com.valsafen.android.api.player.track;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventDispatcher;

/**
 * A track of the media, with the events it dispatches.
 */
public interface Track extends EventDispatcher<Event<?>> {
    String getId();

    int getUid();

    String getLabel();

    String getLanguage();

    String getKind();
}
