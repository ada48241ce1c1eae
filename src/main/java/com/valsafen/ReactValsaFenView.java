/*
 * Wraps a ValsaFenView that fills this FrameLayout and owns a PipController built from this view
 * and the React context. The controller is registered when the view attaches to a window and
 * unregistered on detach, before the superclass detaches. The pip options start as
 * PipOptions(false) until the manager's pipConfig prop replaces them.
 */
package com.valsafen;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.ThemedReactContext;
import com.valsafen.android.api.ValsaFenView;
import com.valsafen.android.api.player.Player;

import pictureinpicture.PipController;
import pictureinpicture.PipOptions;

/**
 * The player view that React Native shows: a ValsaFenView, kept in picture-in-picture step by its
 * PipController while the view is attached.
 */
public final class ReactValsaFenView extends FrameLayout {
    private final ValsaFenView playerView;

    private final PipController pipController;

    private PipOptions pipOptions = new PipOptions(false);

    public ReactValsaFenView(ThemedReactContext reactContext, ValsaFenView playerView) {
        super(reactContext);
        this.playerView = playerView;
        // MATCH_PARENT in both directions makes the player view take the wrapper's full size.
        addView(playerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pipController = new PipController(this, reactContext);
    }

    public Player getPlayer() {
        return playerView.getPlayer();
    }

    public ValsaFenView getPlayerView() {
        return playerView;
    }

    public PipController getPipController() {
        return pipController;
    }

    public PipOptions getPipOptions() {
        return pipOptions;
    }

    public void setPipOptions(PipOptions pipOptions) {
        // The options are replaced, not merged, so a new pipConfig drops every earlier setting.
        this.pipOptions = pipOptions;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pipController.register();
    }

    @Override
    protected void onDetachedFromWindow() {
        pipController.unregister();
        super.onDetachedFromWindow();
    }
}
