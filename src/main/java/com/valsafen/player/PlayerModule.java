package com.valsafen.player;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player module, as JavaScript reaches it by its name.
 */
public final class PlayerModule extends ReactContextBaseJavaModule {
    public PlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenPlayerModule";
    }
}
