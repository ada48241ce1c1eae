package com.valsafen.drm;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player's content protection module, as JavaScript reaches it by its name.
 */
public final class ContentProtectionModule extends ReactContextBaseJavaModule {
    public ContentProtectionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenContentProtectionModule";
    }
}
