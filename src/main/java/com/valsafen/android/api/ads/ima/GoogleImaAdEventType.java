package com.valsafen.android.api.ads.ima;

import com.valsafen.android.api.event.EventType;

/**
 * The type of a Google IMA ad event.
 */
public final class GoogleImaAdEventType extends EventType<GoogleImaAdEvent> {
    public GoogleImaAdEventType(String name) {
        super(name);
    }
}
