/*
 * Checks the React Native package's registrations: seven native modules in a fixed order, a single
 * player view manager, and the rejection of a null context by both factory methods. A second test
 * builds that view manager over an activity-backed context. It checks that the view it creates
 * holds the player view as its first child and exposes the same player.
 */
package com.valsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TheoReactPackageTest {
    @Test
    public void thePackageGivesSevenNamedModulesAndThePlayerViewManagerAndRefusesANullContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        TheoReactPackage pkg = new TheoReactPackage();

        List<String> names = new ArrayList<>();
        // The names are compared as an ordered list, so reordering the registrations fails this
        // test.
        for (Object module : pkg.createNativeModules(reactContext)) {
            names.add(((NativeModule) module).getName());
        }
        assertEquals(Arrays.asList("ValsaFenPlayerModule", "ValsaFenAdsModule", "ValsaFenContentProtectionModule",
                "ValsaFenCastModule", "ValsaFenCacheModule", "ValsaFenEventBroadcastModule",
                "ValsaFenPlaybackSettingsModule"), names);
        List<?> managers = pkg.createViewManagers(reactContext);
        assertEquals(1, managers.size());
        assertEquals("ValsaFenView", ((ViewManager) managers.get(0)).getName());

        NullPointerException refused = assertThrows(NullPointerException.class, () -> pkg.createNativeModules(null));
        // The message has the form of Kotlin's non-null parameter check and names the reactContext
        // parameter.
        assertEquals("Parameter specified as non-null is null: reactContext", refused.getMessage());
        assertThrows(NullPointerException.class, () -> pkg.createViewManagers(null));
    }

    @Test
    public void theViewManagerCreatesThePlayerView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Unlike the first test, this context wraps an activity, which the themed context below
        // also receives as its base context.
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        ReactValsaFenViewManager manager =
                (ReactValsaFenViewManager) new TheoReactPackage().createViewManagers(reactContext).get(0);

        ReactValsaFenView view = manager.createView(new ThemedReactContext(reactContext, activity));

        assertSame(view.getPlayerView(), view.getChildAt(0));
        assertSame(view.getPlayerView().getPlayer(), view.getPlayer());
    }
}
