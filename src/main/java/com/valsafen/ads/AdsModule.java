package com.valsafen.ads;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player's ads module, as JavaScript reaches it by its name.
 */
public final class AdsModule extends ReactContextBaseJavaModule {
    public AdsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenAdsModule";
    }
}
