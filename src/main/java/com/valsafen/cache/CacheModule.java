package com.valsafen.cache;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player's cache module, as JavaScript reaches it by its name.
 */
public final class CacheModule extends ReactContextBaseJavaModule {
    public CacheModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenCacheModule";
    }
}
