/*
 * Keeps an activity's picture-in-picture window in step with the player inside a React Native
 * view. register attaches play and pause listeners and a broadcast receiver on the current
 * activity, and each player event or window-control broadcast rebuilds the parameters and applies
 * them to the current activity. buildPictureInPictureParams takes the source rectangle from the
 * first video surface, clamps the video's aspect ratio, and builds back-15, play or pause, and
 * forward-15 actions whose pending intents broadcast codes the receiver maps to player calls.
 * register and unregister are paired through the registered flag, and dispose just unregisters.
 */
package pictureinpicture;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Rational;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.uimanager.ThemedReactContext;
import com.valsafen.DrawableResources;
import com.valsafen.ReactValsaFenView;
import com.valsafen.StringResources;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.ads.ima.GoogleImaAdEvent;
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.Player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PipController {

    private final ReactValsaFenView reactView;

    private final ThemedReactContext reactContext;

    /**
     * Only play and pause events trigger an update, so the play/pause button flips when playback
     * state changes.
     */
    private final List playEventTypes = CollectionsKt.listOf(new EventType[]{PlayerEventTypes.PLAY, PlayerEventTypes.PAUSE});

    /**
     * Starts empty and is not reassigned here, so register and unregister add and remove no ad
     * listeners.
     */
    private List adEventTypes = CollectionsKt.emptyList();

    private final BroadcastReceiver actionReceiver;

    /**
     * Each listener is created once and kept in a field, so unregister removes the same instance
     * register added.
     */
    private EventListener<PlayerEvent> playerListener = playerEvent -> onPlayerEvent(this, playerEvent);

    private EventListener<GoogleImaAdEvent> adListener = adEvent -> onAdEvent(this, adEvent);

    private boolean registered;

    /** The activity that register gave the receiver to, so unregister takes it from the same one. */
    private Context receiverContext;

    public PipController(ReactValsaFenView reactView, ThemedReactContext reactContext) {
        this.reactView = reactView;
        this.reactContext = reactContext;
        this.actionReceiver = createActionReceiver();
    }

    /**
     * Both handlers ignore the event itself and rebuild all parameters from the current player
     * state.
     */
    private static final void onPlayerEvent(PipController controller, PlayerEvent playerEvent) {
        controller.updatePictureInPicture();
    }

    private static final void onAdEvent(PipController controller, GoogleImaAdEvent adEvent) {
        controller.updatePictureInPicture();
    }

    private final BroadcastReceiver createActionReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    // Codes 0 to 3 come from createRemoteAction; a missing extra gives -1, and
                    // that and the disabled code 999 match no case.
                    int action = intent.getIntExtra("EXTRA_ACTION", -1);
                    switch (action) {
                        case 0:
                            getPlayer().play();
                            break;
                        case 1:
                            getPlayer().pause();
                            break;
                        case 2:
                            Player player2 = getPlayer();
                            // Seeks relative to the current time: at 100 the back action moves to
                            // 85 and the forward action to 115, with no bound checked here.
                            player2.setCurrentTime(player2.getCurrentTime() - 15);
                            break;
                        case 3:
                            Player player3 = getPlayer();
                            player3.setCurrentTime(player3.getCurrentTime() + 15);
                            break;
                    }
                    // After any broadcast, including an ignored code, the parameters are rebuilt
                    // so the buttons reflect the new playback state.
                    Activity currentActivity = reactContext.getCurrentActivity();
                    if (currentActivity != null) {
                        currentActivity.setPictureInPictureParams(buildPictureInPictureParams());
                    }
                }
            }
        };
    }

    private final RemoteAction createRemoteAction(int action, int iconResId, int titleResId, int descriptionResId, boolean enabled) {
        Icon icon;
        String title;
        String description;
        int iconId;
        // All disabled buttons share request code 999 and carry 999 as their action, which the
        // receiver ignores.
        int requestCode = !enabled ? 999 : action;
        Intent actionIntent = new Intent("pip_media_control").putExtra("EXTRA_ACTION", requestCode);
        // Request codes keep the pending intents apart, since intents that differ only in their
        // extras count as the same pending intent.
        PendingIntent intent = PendingIntent.getBroadcast(reactContext, requestCode, actionIntent, PendingIntent.FLAG_IMMUTABLE);
        if (enabled) {
            iconId = iconResId;
        } else {
            iconId = -1;
        }
        icon = Icon.createWithResource(reactContext, iconId);
        title = reactContext.getString(titleResId);
        description = reactContext.getString(descriptionResId);
        PipSupport.warmUp();
        return new RemoteAction(icon, title, description, intent);
    }

    /**
     * Depth-first search for the first SurfaceView or TextureView, giving its visible rect in
     * window coordinates. A nested ViewGroup without one leaves the search to its later siblings.
     */
    private final Rect findVisibleSurfaceRect(ViewGroup view) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            if (child instanceof ViewGroup) {
                Rect found = findVisibleSurfaceRect((ViewGroup) child);
                if (found != null) {
                    return found;
                }
                continue;
            }
            Rect rect = new Rect();
            if (!(child instanceof SurfaceView) && !(child instanceof TextureView)) {
                continue;
            }
            child.getGlobalVisibleRect(rect);
            return rect;
        }
        return null;
    }

    private final Player getPlayer() {
        return reactView.getPlayer();
    }

    private final Rational clampAspectRatio(int width, int height) {
        Rational aspectRatio = new Rational(width, height);
        // Zero or undefined ratios fall back to 16:9 and others are clamped into range: 1920 by
        // 1080 stays 16:9, 3000 by 1000 (3.0) becomes 239:100, and 100 by 400 (0.25) becomes
        // 100:239.
        return (aspectRatio.isNaN() || aspectRatio.isInfinite() || aspectRatio.isZero()) ? PipAspectRatios.getDefaultRatio() : aspectRatio.compareTo(PipAspectRatios.getMaxRatio()) > 0 ? PipAspectRatios.getMaxRatio() : aspectRatio.compareTo(PipAspectRatios.getMinRatio()) < 0 ? PipAspectRatios.getMinRatio() : aspectRatio;
    }

    /**
     * Called from player events; skipped below Android O, where these parameters do not exist.
     */
    private final void updatePictureInPicture() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Activity currentActivity = reactContext.getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.setPictureInPictureParams(buildPictureInPictureParams());
            }
        }
    }

    /**
     * Returns one to three actions in window order: back 15 when seeking is allowed, then play
     * when paused or pause when playing, then forward 15. For example, a paused live stream with
     * no ad gives a single enabled play action.
     */
    public final List buildActions(boolean paused, boolean playPauseEnabled, boolean canSeek) {
        List elements = new ArrayList();
        if (canSeek) {
            elements.add(createRemoteAction(2, DrawableResources.pipBack15ResId, StringResources.pipBackTitleResId, StringResources.pipBackDescriptionResId, true));
        }
        RemoteAction action = paused ? createRemoteAction(0, DrawableResources.pipPlayResId, StringResources.pipPlayTitleResId, StringResources.pipPlayDescriptionResId, playPauseEnabled) : createRemoteAction(1, DrawableResources.pipPauseResId, StringResources.pipPauseTitleResId, StringResources.pipPauseDescriptionResId, playPauseEnabled);
        elements.add(action);
        if (canSeek) {
            elements.add(createRemoteAction(3, DrawableResources.pipForward15ResId, StringResources.pipForwardTitleResId, StringResources.pipForwardDescriptionResId, true));
        }
        return elements;
    }

    /**
     * If registered, this must run before the controller is dropped, since the activity keeps the
     * receiver and the player keeps the listeners.
     */
    public final void dispose() {
        unregister();
    }

    /**
     * Does nothing unless registered. The flag is cleared even when no activity holds the receiver.
     */
    public final void unregister() {
        if (!registered) {
            return;
        }
        Iterator<EventType<PlayerEvent>> it = playEventTypes.iterator();
        while (it.hasNext()) {
            EventType<PlayerEvent> eventType = it.next();
            getPlayer().removeEventListener(eventType, playerListener);
        }
        Iterator<GoogleImaAdEventType> adIterator = adEventTypes.iterator();
        while (adIterator.hasNext()) {
            GoogleImaAdEventType adEventType = adIterator.next();
            getPlayer().getAds().removeEventListener(adEventType, adListener);
        }
        try {
            Context context = receiverContext;
            if (context != null) {
                context.unregisterReceiver(actionReceiver);
            }
        } catch (IllegalArgumentException illegalArgumentException) {
            // The receiver was not registered with this activity.
        }
        registered = false;
    }

    public final void register() {
        if (registered) {
            return;
        }
        Iterator<EventType<PlayerEvent>> it = playEventTypes.iterator();
        while (it.hasNext()) {
            EventType<PlayerEvent> eventType = it.next();
            getPlayer().addEventListener(eventType, playerListener);
        }
        Iterator<GoogleImaAdEventType> adIterator = adEventTypes.iterator();
        while (adIterator.hasNext()) {
            GoogleImaAdEventType adEventType = adIterator.next();
            getPlayer().getAds().addEventListener(adEventType, adListener);
        }
        // The receiver goes on the activity current at this moment; with none, the player
        // listeners are still attached, receiverContext is saved as null and registered becomes
        // true, so window controls do nothing until unregister and register run again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Context context = reactContext.getCurrentActivity();
            if (context != null) {
                // From API 33 an export flag is passed.
                context.registerReceiver(actionReceiver, new IntentFilter("pip_media_control"), Context.RECEIVER_EXPORTED);
            }
            receiverContext = context;
        } else {
            Context context = reactContext.getCurrentActivity();
            if (context != null) {
                context.registerReceiver(actionReceiver, new IntentFilter("pip_media_control"));
            }
            receiverContext = context;
        }
        registered = true;
    }

    public final PictureInPictureParams buildPictureInPictureParams() {
        // Reads the player view, its player and ad state fresh on each call, so the result
        // reflects the moment it is built.
        ValsaFenView view = reactView.getPlayerView();
        Player player = view.getPlayer();
        // May be null when the view holds no SurfaceView or TextureView.
        Rect sourceRectHint = findVisibleSurfaceRect(view);
        boolean adPlaying = player.getAds().isPlaying();
        // An infinite duration marks a live stream.
        boolean isLive = Double.isInfinite(player.getDuration());
        boolean playPauseEnabled = !adPlaying;
        // While an ad plays, both play/pause and seeking are disabled; on a live stream only
        // seeking is.
        boolean canSeek = playPauseEnabled && !isLive;
        return new PictureInPictureParams.Builder().setSourceRectHint(sourceRectHint).setAspectRatio(clampAspectRatio(view.getPlayer().getVideoWidth(), view.getPlayer().getVideoHeight())).setActions(buildActions(player.isPaused(), playPauseEnabled, canSeek)).build();
    }
}
