package com.valsafen.broadcast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player's event broadcast module, as JavaScript reaches it by its name.
 */
public final class EventBroadcastModule extends ReactContextBaseJavaModule {
    public EventBroadcastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenEventBroadcastModule";
    }
}
