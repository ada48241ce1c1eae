package com.valsafen.android.internal.integration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.Integration;
import com.valsafen.android.internal.player.ContentPlayer;
import com.valsafen.android.internal.util.ResultCallback;

/**
 * An integration that sits in the chain between the player and the content player: calls pass
 * through it to its backing player.
 */
public interface RoutableIntegration extends Integration, ContentPlayer {
    @NonNull
    ContentPlayer getBackingPlayer();

    void setBackingPlayer(@NonNull ContentPlayer player);

    /**
     * Runs once the integration is linked into the chain.
     */
    void setup();

    void destroy(boolean force, @Nullable ResultCallback<Void> callback);
}
