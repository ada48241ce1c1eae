/*
 * Defines the playback engine that the player forwards its calls to: the core BasicContentPlayer
 * calls, plus PlayerEvent dispatch to per-type and all-event listeners, integrations, a render
 * surface or target, its track lists and invalidation. RoutableIntegration extends it, and the
 * cast player is passed as one, so either can stand in for the content in the chain.
 */
package com.valsafen.android.internal.player;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.core.player.BasicContentPlayer;
import com.valsafen.android.internal.event.EventDispatcherWithAll;
import com.valsafen.android.internal.texttrackcontext.TextTrackList;
import com.valsafen.android.internal.track.AudioTrackList;
import com.valsafen.android.internal.track.VideoTrackList;

import com.valsafen.android.api.event.player.PlayerEvent;

public interface ContentPlayer extends BasicContentPlayer, EventDispatcherWithAll<PlayerEvent> {

    void setCustomSurface(@Nullable Surface surface, int width, int height);

    void addIntegration(@NonNull Integration integration);

    void removeIntegration(@NonNull Integration integration);

    RenderingTarget getRenderingTarget();

    void setRenderingTarget(RenderingTarget renderingTarget);

    /**
     * The track lists are declared non-null, so callers read them without a null check.
     */
    @NonNull
    AudioTrackList getAudioTracks();

    @NonNull
    VideoTrackList getVideoTracks();

    @NonNull
    TextTrackList getTextTracks();

    /**
     * Paired with isInvalid, which reports whether this player has been invalidated.
     */
    void invalidatePlayer(@NonNull ValsaFenException exception);

    boolean isInvalid();
}
