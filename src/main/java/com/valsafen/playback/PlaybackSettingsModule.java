package com.valsafen.playback;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The player's playback settings module, as JavaScript reaches it by its name.
 */
public final class PlaybackSettingsModule extends ReactContextBaseJavaModule {
    public PlaybackSettingsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ValsaFenPlaybackSettingsModule";
    }
}
