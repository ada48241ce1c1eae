package com.valsafen.cast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player's cast module, as JavaScript reaches it by its name.
 */
public final class CastModule extends ReactContextBaseJavaModule {
    public CastModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenCastModule";
    }
}
