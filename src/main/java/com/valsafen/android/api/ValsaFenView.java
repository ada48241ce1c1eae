package com.valsafen.android.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valsafen.android.api.fullscreen.FullScreenManager;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.player.PlayerImpl;
import com.valsafen.android.internal.util2.ValsaFenConfigLoader;

import resources.R;

/**
 * The player view: it holds the content container that the video renders into and the ads
 * container above it, and creates its player with the config given, or the one read from the
 * manifest and the layout attributes. The Activity passes its pause and resume on.
 */
public class ValsaFenView extends FrameLayout {
    private final PlayerImpl player;
    private final FullScreenManager fullScreenManager = new FullScreenManager();

    public ValsaFenView(Context context) {
        this(context, null, null);
    }

    public ValsaFenView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public ValsaFenView(Context context, ValsaFenConfig config) {
        this(context, null, config);
    }

    private ValsaFenView(Context context, AttributeSet attrs, ValsaFenConfig config) {
        super(context, attrs);
        inflate(context, R.layout.theo_player_view, this);
        player = new PlayerImpl(context, findViewById(R.id.theo_content_player_container),
                ValsaFenConfigLoader.getConfig(context, config, attrs));
    }

    public Player getPlayer() {
        return player;
    }

    public FullScreenManager getFullScreenManager() {
        return fullScreenManager;
    }

    public void onPause() {
        player.getLifecycleManager().onActivityPause();
    }

    public void onResume() {
        player.getLifecycleManager().onActivityResume();
    }
}
