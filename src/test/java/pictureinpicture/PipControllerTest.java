/*
 * Checks the picture-in-picture controller of the React Native player view: the params it builds
 * (aspect ratio, source rect hint, remote actions) and what its broadcast actions do to the
 * player. The player is a dynamic proxy answering from a map keyed by method name, so a test sets
 * state by writing the map and fires player events by calling the listeners the view registered.
 * PipActivity stands in for the system by keeping the last params set. The main looper is idled
 * after each step so posted work and broadcasts run.
 */
package pictureinpicture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Rational;
import android.view.SurfaceView;
import android.view.ViewGroup;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.valsafen.ReactValsaFenView;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picture-in-picture on the React Native player view, over a player whose state the test sets. */
@RunWith(RobolectricTestRunner.class)
public class PipControllerTest {
    /** Keeps the params the controller sets, as the system would. */
    public static class PipActivity extends Activity {
        /**
         * The last params the controller set; null until it sets any.
         */
        PictureInPictureParams params;

        @Override
        public void setPictureInPictureParams(PictureInPictureParams params) {
            this.params = params;
        }
    }

    /**
     * Return values keyed by method name, shared by the player fake and its ads fake.
     */
    private final Map<String, Object> state = new HashMap<>();
    /**
     * Listeners the view registered, keyed by event type; entries go as the view removes them.
     */
    private final Map<Object, EventListener<Object>> listeners = new HashMap<>();
    private PipActivity activity;
    private ReactValsaFenView view;

    /** A player (or its ads) answering from the state map; play, pause and seeks write it. */
    @SuppressWarnings("unchecked")
    private <T> T fake(Class<T> type) {
        // Any other method returns the map's value for its name; getAds hands out another fake
        // over the same map, so ad state is set the same way.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getAds": return fake(Ads.class);
                // play sets isPaused to false, pause sets it to true.
                case "play": case "pause": state.put("isPaused", method.getName().equals("pause")); return null;
                // A seek stores its target where getCurrentTime reads it.
                case "setCurrentTime": state.put("getCurrentTime", args[0]); return null;
                case "addEventListener": listeners.put(args[0], (EventListener<Object>) args[1]); return null;
                case "removeEventListener": listeners.remove(args[0]); return null;
                default: return state.get(method.getName());
            }
        }));
    }

    @Before
    public void setUp() {
        // Starts paused at 30 s into a 120 s video of 1920 by 800.
        state.put("isPaused", true);
        state.put("getDuration", 120.0);
        state.put("getCurrentTime", 30.0);
        state.put("getVideoWidth", 1920);
        state.put("getVideoHeight", 800);
        state.put("isPlaying", false);
        activity = Robolectric.buildActivity(PipActivity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        // Resuming the host makes this activity the React context's current activity.
        reactContext.onHostResume(activity);
        Player player = fake(Player.class);
        // The player view returns the fake player in place of its own.
        ValsaFenView playerView = new ValsaFenView(activity) {
            @Override
            public Player getPlayer() {
                return player;
            }
        };
        view = new ReactValsaFenView(new ThemedReactContext(reactContext, activity), playerView);
        activity.setContentView(view);
        // Runs the work posted while the view was attached.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> titles(PictureInPictureParams params) {
        List<String> titles = new ArrayList<>();
        for (RemoteAction action : params.getActions()) {
            titles.add(action.getTitle().toString());
        }
        return titles;
    }

    @Test
    public void paramsFollowTheVideoAndThePlayerState() throws Exception {
        // The video surface in the content container (the view's own player, refused its licence, holds a black view).
        ViewGroup contentContainer = (ViewGroup) view.getPlayerView().getChildAt(0);
        // The surface replaces the container's children so the hint can be compared with its rect.
        contentContainer.removeAllViews();
        SurfaceView surface = new SurfaceView(activity);
        contentContainer.addView(surface);
        shadowOf(Looper.getMainLooper()).idle();
        PipController controller = view.getPipController();
        PictureInPictureParams params = controller.buildPictureInPictureParams();
        // 1920x800 (2.4) is clamped to the widest ratio; the hint is the video surface's rect.
        assertEquals(new Rational(239, 100), params.getAspectRatio());
        // The hint must equal the surface's visible rect on screen.
        Rect surfaceRect = new Rect();
        assertTrue(surface.getGlobalVisibleRect(surfaceRect));
        assertEquals(surfaceRect, params.getSourceRectHint());
        // Paused, so the middle button plays; the seek buttons appear because the duration is
        // finite.
        assertEquals(Arrays.asList("Back 15 s", "Play", "Forward 15 s"), titles(params));

        // A play event rebuilds the params: playing shows pause.
        state.put("isPaused", false);
        // The listener takes a null event; the controller reads the new state from the player and
        // sets params on the activity.
        listeners.get(PlayerEventTypes.PLAY).handleEvent(null);
        assertEquals(Arrays.asList("Back 15 s", "Pause", "Forward 15 s"), titles(activity.params));

        // Live content hides the seek buttons; an unknown size falls back to 16:9.
        state.put("getDuration", Double.POSITIVE_INFINITY);
        state.put("getVideoWidth", 0);
        params = controller.buildPictureInPictureParams();
        assertEquals(Arrays.asList("Pause"), titles(params));
        assertEquals(new Rational(16, 9), params.getAspectRatio());

        // During an ad there is only play or pause, disabled: no icon, and it does nothing. A tall
        // video is clamped to the narrowest ratio.
        state.put("getDuration", 120.0);
        state.put("isPlaying", true);
        state.put("getVideoWidth", 600);
        state.put("getVideoHeight", 1600);
        params = controller.buildPictureInPictureParams();
        assertEquals(Arrays.asList("Pause"), titles(params));
        // 600 / 1600 = 0.375 is below 100 / 239 (about 0.418), so the narrowest ratio is used.
        assertEquals(new Rational(100, 239), params.getAspectRatio());
        RemoteAction disabled = params.getActions().get(0);
        assertEquals(-1, disabled.getIcon().getResId());
        disabled.getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        // isPaused is still false from the play event above, so the disabled button changed
        // nothing.
        assertFalse((Boolean) state.get("isPaused"));
    }

    @Test
    public void theButtonsBroadcastsPlayPauseAndSeekThePlayer() throws Exception {
        // With true as the first argument the middle button plays; with false, as below, it
        // pauses.
        List<RemoteAction> actions = view.getPipController().buildActions(true, true, true);
        actions.get(1).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse((Boolean) state.get("isPaused"));
        // The receiver rebuilds the params after each action.
        assertEquals(Arrays.asList("Back 15 s", "Pause", "Forward 15 s"), titles(activity.params));

        actions.get(2).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        // Forward: 30 + 15 = 45.
        assertEquals(45.0, state.get("getCurrentTime"));
        actions.get(0).getActionIntent().send();
        actions.get(0).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        // Both back presses run before the idle: 45 - 15 - 15 = 15.
        assertEquals(15.0, state.get("getCurrentTime"));

        ((RemoteAction) view.getPipController().buildActions(false, true, true).get(1)).getActionIntent().send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue((Boolean) state.get("isPaused"));

        // Detached, the view's controller stops listening.
        activity.setContentView(new android.widget.FrameLayout(activity));
        // Every listener was removed, so the map is empty.
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void theOptionsParserReadsStartsAutomatically() {
        assertTrue(PipOptionsParser.INSTANCE.parse(JavaOnlyMap.of("startsAutomatically", true)).getStartsAutomatically());
        // A missing key and a null map both read as false.
        assertFalse(PipOptionsParser.INSTANCE.parse(JavaOnlyMap.of()).getStartsAutomatically());
        assertFalse(PipOptionsParser.INSTANCE.parse(null).getStartsAutomatically());
    }
}
