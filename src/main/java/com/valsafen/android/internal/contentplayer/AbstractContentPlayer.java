/*
 * Base for content players that dispatch PlayerEvents and derive the media loading events from
 * changes to a ReadyState. Subclasses call updateReadyState as their state moves; it stores the
 * new value and then dispatches LOADEDMETADATA and LOADEDDATA at most once per load, CANPLAY and
 * CANPLAYTHROUGH on each upward crossing of their thresholds, and READYSTATECHANGE on every real
 * change. reset re-arms the once-only events and clears the audio, video and text track lists,
 * which destroy also clears after dropping all listeners. Rendering, invalidation and integration
 * methods throw NotImplementedError through ShouldBeHandledAbove, because callers above the
 * content player are expected to handle them.
 */
package com.valsafen.android.internal.contentplayer;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.internal.eventdispatcher.EventDispatcher;
import com.valsafen.android.internal.player.ContentPlayer;
import com.valsafen.android.internal.playerevent.CanPlayEvent;
import com.valsafen.android.internal.playerevent.CanPlayThroughEvent;
import com.valsafen.android.internal.playerevent.LoadedDataEvent;
import com.valsafen.android.internal.playerevent.LoadedMetadataEventImpl;
import com.valsafen.android.internal.playerevent.ReadyStateChangeEvent;
import com.valsafen.android.internal.texttrackcontext.TextTrackList;
import com.valsafen.android.internal.track.AudioTrackList;
import com.valsafen.android.internal.track.VideoTrackList;
import com.valsafen.android.internal.util.ResultCallback;

import java.util.Date;

import com.valsafen.android.api.event.player.PlayerEvent;

public abstract class AbstractContentPlayer extends EventDispatcher<PlayerEvent> implements ContentPlayer {
    /**
     * These latches keep LOADEDMETADATA and LOADEDDATA to one dispatch each between resets, even
     * if the ready state drops and later rises again.
     */
    private boolean loadedMetadataFired;
    private boolean loadedDataFired;
    private ReadyState _readyState = ReadyState.HAVE_NOTHING;

    private final AudioTrackList audioTracks = new AudioTrackList();
    private final VideoTrackList videoTracks = new VideoTrackList();
    private final TextTrackList textTracks = new TextTrackList();

    /**
     * A value equal to the current state returns early, so repeated calls dispatch nothing. The
     * threshold checks use the enum's declaration order. If HAVE_METADATA, HAVE_CURRENT_DATA,
     * HAVE_FUTURE_DATA and HAVE_ENOUGH_DATA are declared in that order after HAVE_NOTHING, then a
     * single jump from HAVE_NOTHING to HAVE_ENOUGH_DATA dispatches LOADEDMETADATA, LOADEDDATA,
     * CANPLAY, CANPLAYTHROUGH and READYSTATECHANGE, in that order.
     */
    public final void updateReadyState(final ReadyState readyState) {
        if (_readyState == readyState) {
            return;
        }
        // The previous state is kept so that CANPLAY and CANPLAYTHROUGH fire only when a threshold
        // is crossed upward, not on every change above it.
        final ReadyState oldReadyState = _readyState;
        // The state is assigned before any dispatch, so listeners that call getReadyState see the
        // new value.
        _readyState = readyState;

        if (_readyState.compareTo(ReadyState.HAVE_METADATA) >= 0 && !loadedMetadataFired) {
            this.dispatchEvent(new LoadedMetadataEventImpl(PlayerEventTypes.LOADEDMETADATA, new Date(), getCurrentTime()));
            loadedMetadataFired = true;
        }
        if (_readyState.compareTo(ReadyState.HAVE_CURRENT_DATA) >= 0 && !loadedDataFired) {
            this.dispatchEvent(new LoadedDataEvent(PlayerEventTypes.LOADEDDATA, new Date(), getCurrentTime()));
            loadedDataFired = true;
        }
        // Unlike the latched events, this one fires again after the state falls below
        // HAVE_FUTURE_DATA and climbs back past it.
        if (oldReadyState.compareTo(ReadyState.HAVE_FUTURE_DATA) < 0 && _readyState.compareTo(ReadyState.HAVE_FUTURE_DATA) >= 0) {
            this.dispatchEvent(new CanPlayEvent(PlayerEventTypes.CANPLAY, new Date(), getCurrentTime()));
        }
        if (oldReadyState.compareTo(ReadyState.HAVE_ENOUGH_DATA) < 0 && _readyState.compareTo(ReadyState.HAVE_ENOUGH_DATA) >= 0) {
            this.dispatchEvent(new CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, new Date(), getCurrentTime()));
        }
        // This is dispatched last and for every change, including changes downward such as the one
        // reset makes.
        this.dispatchEvent(new ReadyStateChangeEvent(new Date(), getCurrentTime(), getReadyState()));
    }

    @Override
    public ReadyState getReadyState() {
        return _readyState;
    }

    @Override
    public AudioTrackList getAudioTracks() {
        return this.audioTracks;
    }

    @Override
    public VideoTrackList getVideoTracks() {
        return this.videoTracks;
    }

    @Override
    public TextTrackList getTextTracks() {
        return this.textTracks;
    }

    public final void clearTracks() {
        this.getAudioTracks().clear();
        this.getVideoTracks().clear();
        this.getTextTracks().clear();
    }

    /**
     * The latches are cleared before the state drops to HAVE_NOTHING, so the next load fires its
     * metadata and data events again. The drop itself dispatches only READYSTATECHANGE, and only
     * if the state was not already HAVE_NOTHING. The callback runs synchronously with null.
     */
    @Override
    public void reset(ResultCallback<Void> done) {
        loadedMetadataFired = false;
        loadedDataFired = false;

        updateReadyState(ReadyState.HAVE_NOTHING);
        clearTracks();

        if (done != null) {
            done.onResult(null);
        }
    }

    private boolean isInvalid;

    @Override
    public boolean isInvalid() {
        return isInvalid;
    }

    /**
     * Listeners are removed first, so clearing the tracks notifies nobody. The ready state and the
     * latches are left as they are.
     */
    @Override
    public void destroy(ResultCallback<Void> done) {
        removeAllEventListeners();
        clearTracks();
        if (done != null) {
            done.onResult(null);
        }
    }

    // region Throws by default (handled above)

    @NonNull
    @Override
    public RenderingTarget getRenderingTarget() {
        ShouldBeHandledAbove.throwShouldBeHandledAboveContentPlayer();
        // Never reached: the call above always throws
        return null;
    }

    @Override
    public void setCustomSurface(@Nullable Surface surface, int width, int height) {
        ShouldBeHandledAbove.throwShouldBeHandledAboveContentPlayer();
    }

    @Override
    public void setRenderingTarget(@NonNull RenderingTarget renderingTarget) {
        ShouldBeHandledAbove.throwShouldBeHandledAboveContentPlayer();
    }

    @Override
    public void invalidatePlayer(@NonNull ValsaFenException exception) {
        ShouldBeHandledAbove.throwShouldBeHandledAboveContentPlayer();
    }

    @Override
    public void addIntegration(@NonNull Integration integration) {
        ShouldBeHandledAbove.throwShouldBeHandledAboveContentPlayer();
    }

    @Override
    public void removeIntegration(@NonNull Integration integration) {
        ShouldBeHandledAbove.throwShouldBeHandledAboveContentPlayer();
    }

    // endregion
}
