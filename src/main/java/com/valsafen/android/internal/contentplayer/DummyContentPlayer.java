/*
 * A content player that plays nothing. It keeps playback properties in fields and dispatches the
 * matching PlayerEvent whenever a setter changes them. It always reports HAVE_NOTHING, a zero
 * video size, empty time ranges and never having ended. setSource first runs reset, then stores
 * the source and announces it, and destroy runs reset before dropping every listener. The nested
 * factory never accepts a source, so it is obtained through INSTANCE or through the registry's
 * default fallback. A set of final accessors near the end lets other code change the seeking flag
 * and the current time without dispatching events.
 */
package com.valsafen.android.internal.contentplayer;

import android.content.Context;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.error.ValsaFenException;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.player.RenderingTarget;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.abr.AbrSettings;
import com.valsafen.android.internal.eventdispatcher.EventDispatcher;
import com.valsafen.android.internal.hesp.HespApiImpl;
import com.valsafen.android.internal.latency.LatencyManagerImpl;
import com.valsafen.android.internal.lifecycle.LifecycleManager;
import com.valsafen.android.internal.metrics.MetricsImpl;
import com.valsafen.android.internal.network.NetworkClient;
import com.valsafen.android.internal.player.ContentPlayer;
import com.valsafen.android.internal.player.ContentPlayerFactory;
import com.valsafen.android.internal.playerevent.PlayerErrorEvent;
import com.valsafen.android.internal.playerevent.PauseEventImpl;
import com.valsafen.android.internal.playerevent.PlayEventImpl;
import com.valsafen.android.internal.playerevent.RateChangeEventImpl;
import com.valsafen.android.internal.playerevent.SeekingEventImpl;
import com.valsafen.android.internal.playerevent.SourceChangeEventImpl;
import com.valsafen.android.internal.playerevent.VolumeChangeEvent;
import com.valsafen.android.internal.texttrackcontext.TextTrackList;
import com.valsafen.android.internal.timerange.TimeRangesImpl;
import com.valsafen.android.internal.track.AudioTrackList;
import com.valsafen.android.internal.track.VideoTrackList;
import com.valsafen.android.internal.util.ResultCallback;
import com.valsafen.android.internal.surface.RenderingTargetManager;

import java.util.Date;

import com.valsafen.android.api.event.player.PlayerEvent;

public class DummyContentPlayer extends EventDispatcher<PlayerEvent> implements ContentPlayer {
    public DummyContentPlayer() {
    }

    private final Abr _abr = new AbrSettings();

    private double _currentTime;
    private Date _currentProgramDateTime;

    /**
     * NaN means the duration is unknown, and reset restores NaN rather than zero.
     */
    private double _duration = Double.NaN;

    /**
     * This is set only by invalidatePlayer and cleared by reset. Callers see just its message,
     * through getError.
     */
    private ValsaFenException _error;

    private final HespApi _hesp = new HespApiImpl();
    private final Metrics _metrics = new MetricsImpl();
    private final LatencyManager _latencyManager = new LatencyManagerImpl();

    /**
     * The player starts paused, so the first play() dispatches PLAY.
     */
    private boolean _paused = true;
    private boolean _seeking;

    private SourceDescription _source;

    /**
     * reset does not restore the playback rate, preload type, surface, volume or muted flag, so
     * these survive a source change.
     */
    private double _playbackRate = 1.0;
    private PreloadType _preload = PreloadType.NONE;
    private Surface _surface;
    private double _volume = 1.0;
    private boolean _muted;

    /**
     * Unlike AbstractContentPlayer, this class never clears these lists, not even in reset or
     * destroy.
     */
    private final AudioTrackList audioTracks = new AudioTrackList();
    private final VideoTrackList videoTracks = new VideoTrackList();
    private final TextTrackList textTracks = new TextTrackList();

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @NonNull
    @Override
    public ReadyState getReadyState() {
        // The state is fixed at HAVE_NOTHING whatever the source, so no loading or readiness
        // events come from this player.
        return ReadyState.HAVE_NOTHING;
    }

    @NonNull
    @Override
    public TimeRanges getBuffered() {
        return TimeRangesImpl.Companion.empty();
    }

    @NonNull
    @Override
    public TimeRanges getPlayed() {
        return TimeRangesImpl.Companion.empty();
    }

    @NonNull
    @Override
    public VideoTrackList getVideoTracks() {
        return videoTracks;
    }

    @NonNull
    @Override
    public AudioTrackList getAudioTracks() {
        return audioTracks;
    }

    @NonNull
    @Override
    public TextTrackList getTextTracks() {
        return textTracks;
    }

    @NonNull
    @Override
    public TimeRanges getSeekable() {
        return TimeRangesImpl.Companion.empty();
    }

    @Override
    public boolean isPaused() {
        return _paused;
    }

    /**
     * Only a change from paused to playing dispatches PLAY, carrying the current time. Calling it
     * while already playing does nothing.
     */
    @Override
    public void play() {
        if (!_paused) {
            return;
        }
        _paused = false;
        dispatchEvent(new PlayEventImpl(new Date(), getCurrentTime()));
    }

    /**
     * This mirrors play: only a change from playing to paused dispatches PAUSE.
     */
    @Override
    public void pause() {
        if (_paused) {
            return;
        }
        _paused = true;
        dispatchEvent(new PauseEventImpl(new Date(), getCurrentTime()));
    }

    @Nullable
    @Override
    public Date getCurrentProgramDateTime() {
        return _currentProgramDateTime;
    }

    /**
     * The seeking flag is set and SEEKING is dispatched with the unchanged current time. Nothing
     * in this class dispatches SEEKED, so the flag stays true until reset or
     * setSeekingInternal(false).
     */
    @Override
    public void setCurrentProgramDateTime(@Nullable Date currentProgramDateTime) {
        _currentProgramDateTime = currentProgramDateTime;
        _seeking = true;
        dispatchEvent(new SeekingEventImpl(new Date(), getCurrentTime()));
    }

    @Override
    public double getCurrentTime() {
        return _currentTime;
    }

    /**
     * The SEEKING event carries the new time. The flag stays set here too, just as in
     * setCurrentProgramDateTime.
     */
    @Override
    public void setCurrentTime(double currentTime) {
        _currentTime = currentTime;
        _seeking = true;
        dispatchEvent(new SeekingEventImpl(new Date(), currentTime));
    }

    @Override
    public boolean isSeeking() {
        return _seeking;
    }

    @Override
    public double getDuration() {
        return _duration;
    }

    @NonNull
    @Override
    public LatencyManager getLatencyManager() {
        return _latencyManager;
    }

    @Override
    public double getPlaybackRate() {
        return _playbackRate;
    }

    /**
     * The rate is not checked, so zero or negative values are stored and dispatched as given.
     */
    @Override
    public void setPlaybackRate(double playbackRate) {
        _playbackRate = playbackRate;
        dispatchEvent(new RateChangeEventImpl(new Date(), getCurrentTime(), playbackRate));
    }

    @Override
    public boolean isEnded() {
        return false;
    }

    // region Abr

    @NonNull
    @Override
    public Abr getAbr() {
        return _abr;
    }

    @NonNull
    @Override
    public Metrics getMetrics() {
        return _metrics;
    }

    // endregion

    // region HespApi

    @NonNull
    @Override
    public HespApi getHespApi() {
        return _hesp;
    }

    // endregion

    @Nullable
    @Override
    public String getError() {
        // Returns null while no error is stored, and otherwise the exception's message.
        return _error != null? _error.getMessage() : null;
    }

    @Nullable
    @Override
    public SourceDescription getSource() {
        return _source;
    }

    /**
     * reset runs first and completes synchronously here, clearing the time, the error, the seeking
     * and paused state and the previous source. Inside its callback the new source, which may be
     * null, is assigned before SOURCECHANGE is dispatched, so listeners that read getSource see
     * it. done runs after that event.
     */
    @Override
    public void setSource(
            @Nullable final SourceDescription description,
            @NonNull final ValsaFenConfig config,
            @Nullable final ResultCallback<Void> done
    ) {
        this.reset(v -> {
            this._source = description;

            dispatchEvent(new SourceChangeEventImpl(new Date(), description));

            if (done != null) {
                done.onResult(null);
            }
        });
    }

    @Nullable
    @Override
    public Surface getSurface() {
        return _surface;
    }

    /**
     * The argument is ignored, and only setCustomSurface changes what getSurface returns.
     */
    @Override
    public void setSurface(@Nullable Surface surface) {

    }

    @Override
    public void setCustomSurface(@Nullable Surface surface, int width, int height) {
        // Only the surface is kept, and the width and height are discarded.
        _surface = surface;
    }

    @Override
    public void setAspectRatio(@NonNull AspectRatio aspectRatio) {

    }

    @Override
    public double getVolume() {
        return _volume;
    }

    /**
     * The volume is stored without clamping, and the event carries the new value.
     */
    @Override
    public void setVolume(double volume) {
        _volume = volume;
        dispatchEvent(new VolumeChangeEvent(new Date(), getCurrentTime(), volume));
    }

    /**
     * The VOLUMECHANGE event carries the volume, not the muted flag, so listeners must read
     * isMuted. The flag is assigned before the dispatch.
     */
    @Override
    public void setMuted(boolean muted) {
        _muted = muted;
        dispatchEvent(new VolumeChangeEvent(new Date(), getCurrentTime(), getVolume()));
    }

    @Override
    public boolean isMuted() {
        return _muted;
    }

    @NonNull
    @Override
    public PreloadType getPreload() {
        return _preload;
    }

    @Override
    public void setPreload(@NonNull PreloadType preloadType) {
        _preload = preloadType;
    }

    /**
     * The listed fields return to their initial values without any event, even when this moves the
     * player from playing to paused. The invalid flag is left as it is, though the stored error is
     * cleared.
     */
    @Override
    public void reset(@Nullable ResultCallback<Void> done) {
        _currentTime = 0;
        _currentProgramDateTime = null;
        _duration = Double.NaN;

        _error = null;
        _paused = true;
        _seeking = false;

        _source = null;

        if (done != null) {
            done.onResult(null);
        }
    }

    /**
     * Listeners are removed inside the reset callback, after all state has been restored, and then
     * done is called.
     */
    @Override
    public void destroy(@Nullable ResultCallback<Void> done) {
        reset(v -> {
            this.removeAllEventListeners();

            if (done != null) {
                done.onResult(null);
            }
        });
    }

    @NonNull
    @Override
    public RenderingTarget getRenderingTarget() {
        // The target is fixed at SURFACE_VIEW, and setRenderingTarget ignores its argument.
        return RenderingTarget.SURFACE_VIEW;
    }

    @Override
    public void setRenderingTarget(@NonNull RenderingTarget renderingTarget) {
    }

    private boolean isInvalid;

    @Override
    public boolean isInvalid() {
        return isInvalid;
    }

    /**
     * The player is marked invalid and the error stored before ERROR is dispatched, so listeners
     * see isInvalid() as true and getError() as the message.
     */
    @Override
    public void invalidatePlayer(@NonNull ValsaFenException exception) {
        setInvalid(true);
        this._error = exception;
        dispatchEvent(new PlayerErrorEvent(new Date(), exception));
    }

    @Override
    public void addIntegration(@NonNull final Integration integration) {
    }

    @Override
    public void removeIntegration(@NonNull final Integration integration) {
    }

    /**
     * canPlaySource always returns false, so getSupportedFactory never picks this factory. Its
     * DUMMY type does not match getDefaultFactory's FMP4 or MEDIA3 check either, so it is returned
     * there only through the fallback to the last factory in the list.
     */
    public static final class DummyContentPlayerFactory implements ContentPlayerFactory {
        public DummyContentPlayerFactory() {
        }

        /**
         * The shared instance is created in the static initializer below. The public constructor
         * still allows separate instances.
         */
        public static final DummyContentPlayerFactory INSTANCE;

        @Override
        public boolean canPlaySource(final SourceDescription source) {
            return false;
        }

        @Override
        public ContentPlayer createPlayer(final Context context, final RenderingTargetManager viewsHolder, final ValsaFenConfig config, final LifecycleManager lifecycleManager, final NetworkClient network) {
            // Every argument is ignored, and each call returns a new, independent player.
            return new DummyContentPlayer();
        }

        @Override
        public ContentPlayerType getContentPlayerType() {
            return ContentPlayerType.DUMMY;
        }

        static {
            INSTANCE = new DummyContentPlayerFactory();
        }
    }

    // Direct access to the internal seeking, current time and invalid state
    public final boolean isSeekingInternal() {
        return _seeking;
    }

    /**
     * The seeking flag changes without an event. Apart from reset, this is the only way to clear
     * the flag that the seek setters leave set.
     */
    public final void setSeekingInternal(boolean seeking) {
        _seeking = seeking;
    }

    public final double readCurrentTime() {
        return _currentTime;
    }

    /**
     * Unlike setCurrentTime, this neither sets the seeking flag nor dispatches SEEKING.
     */
    public final void setCurrentTimeInternal(double currentTime) {
        _currentTime = currentTime;
    }

    /**
     * invalidatePlayer uses this method. It also allows the flag to be cleared again, which reset
     * does not do.
     */
    public void setInvalid(boolean invalid) {
        isInvalid = invalid;
    }
}
