package com.valsafen.android.internal.contentplayer;

import androidx.annotation.NonNull;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.internal.network.NetworkClient;

/**
 * The player as the SDK's own parts see it: its config, network client and content player
 * registry, its events and its invalidation.
 */
public interface InternalPlayer extends Player {

    @NonNull
    ValsaFenConfig getConfig();

    @NonNull
    NetworkClient getNetwork();

    @NonNull
    ContentPlayerRegistry getContentPlayerRegistry();

    void dispatchEvent(@NonNull PlayerEvent event);

    /**
     * Replaces the content player with one that plays nothing and reports the exception.
     */
    void invalidatePlayer(@NonNull ValsaFenException exception);
}
