/*
 * Registers native modules and a single view manager with React Native; the bridge calls both
 * factory methods with the app's React context, and each method rejects a null context before
 * building its list.
 */
package com.valsafen;

import collections.ListFactory;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.valsafen.ads.AdsModule;
import com.valsafen.broadcast.EventBroadcastModule;
import com.valsafen.cache.CacheModule;
import com.valsafen.cast.CastModule;
import com.valsafen.drm.ContentProtectionModule;
import com.valsafen.playback.PlaybackSettingsModule;
import com.valsafen.player.PlayerModule;

import java.util.List;

import checks.ParameterChecks;

public final class TheoReactPackage implements ReactPackage {

    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        // Fails fast on a null context, before any module is built with it.
        ParameterChecks.requireNonNullParameter(reactContext, "reactContext");
        // Each call builds new instances of all seven modules, each bound to the given context.
        return ListFactory.listOf(new ReactContextBaseJavaModule[]{
                new PlayerModule(reactContext),
                new AdsModule(reactContext),
                new ContentProtectionModule(reactContext),
                new CastModule(reactContext),
                new CacheModule(reactContext),
                new EventBroadcastModule(reactContext),
                new PlaybackSettingsModule(reactContext)
        });
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        ParameterChecks.requireNonNullParameter(reactContext, "reactContext");
        // The view manager is built without the context; only the null check above uses it here.
        return ListFactory.listOfOne(
                new ReactValsaFenViewManager()
        );
    }
}
