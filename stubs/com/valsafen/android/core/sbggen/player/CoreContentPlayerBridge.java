// Stand-in for the native core engine's content player. The real engine downloads, demuxes and
// decodes adaptive streams; this one cannot play media. It keeps the state that the player sets,
// answers each call with the callbacks the engine gives for it, and offers the engine's side
// (tracks, cues, ready state, errors) as plain methods.
package com.valsafen.android.core.sbggen.player;

import android.view.Surface;

import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.Callback;
import com.valsafen.android.core.player.CoreContentPlayer;
import com.valsafen.android.core.player.TimeRanges;
import com.valsafen.android.core.player.configuration.PlayerConfiguration;
import com.valsafen.android.core.player.track.AbrControllerBridge;
import com.valsafen.android.core.player.track.MediaPlayerContainer;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.MetricsBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.android.internal.hesp.HespApiImpl;
import com.valsafen.android.internal.latency.LatencyManagerImpl;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

public class CoreContentPlayerBridge implements CoreContentPlayer {
    private static final int HAVE_NOTHING = 0;
    private static final int HAVE_FUTURE_DATA = 3;

    private EventsListener eventsListener;
    private PlayerConfiguration configuration;
    private MediaPlayerContainer container;
    private HttpClientBridge httpClient;
    private MediaControllerFactory mediaControllerFactory;

    private String sourceJson;
    private String configJson;
    private Surface surface;
    private double currentTime;
    private double duration = Double.NaN;
    private boolean muted;
    private double playbackRate = 1.0;
    private String preload = "none";
    private int readyState = HAVE_NOTHING;
    private int videoWidth;
    private int videoHeight;
    private double volume = 1.0;
    private boolean ended;
    private boolean paused = true;
    private boolean seeking;
    private Long currentProgramDateTimeEpoch;

    private final TextTrackListBridge textTracks = new TextTrackListBridge();
    private final MediaTrackListBridge videoTracks = new MediaTrackListBridge();
    private final MediaTrackListBridge audioTracks = new MediaTrackListBridge();
    private final MetricsBridge metrics = new MetricsBridge();
    private final AbrControllerBridge abrController = new AbrControllerBridge();
    private final HespApi hespApi = new HespApiImpl();
    private final LatencyManager latencyManager = new LatencyManagerImpl();

    public void initJs(PlayerConfiguration configuration, MediaPlayerContainer container,
                       HttpClientBridge httpClient, MediaControllerFactory mediaControllerFactory) {
        this.configuration = configuration;
        this.container = container;
        this.httpClient = httpClient;
        this.mediaControllerFactory = mediaControllerFactory;
    }

    public void setEventsListener(EventsListener listener) {
        this.eventsListener = listener;
    }

    public EventsListener getEventsListener() {
        return eventsListener;
    }

    public PlayerConfiguration getConfiguration() { return configuration; }

    public MediaPlayerContainer getContainer() { return container; }

    /** The source as the player sent it, or null. */
    public String getSourceJson() { return sourceJson; }

    public String getConfigJson() { return configJson; }

    public Surface getSurface() { return surface; }

    @Override
    public void destroy(Callback<String> callback) {
        clearState();
        eventsListener = null;
        callback.onSuccess(null);
    }

    @Override
    public void reset(Callback<String> callback) {
        clearState();
        callback.onSuccess(null);
    }

    private void clearState() {
        sourceJson = null;
        currentTime = 0;
        duration = Double.NaN;
        readyState = HAVE_NOTHING;
        videoWidth = 0;
        videoHeight = 0;
        ended = false;
        paused = true;
        seeking = false;
        currentProgramDateTimeEpoch = null;
    }

    @Override
    public void setSource(String sourceJson, String configJson, Callback<String> callback) {
        this.sourceJson = sourceJson == null || sourceJson.equals("null") ? null : sourceJson;
        this.configJson = configJson;
        if (eventsListener != null) {
            eventsListener.onSourceChange();
            if (this.sourceJson != null) {
                eventsListener.onLoadStart();
            }
        }
        callback.onSuccess(null);
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void play() {
        if (!paused) return;
        paused = false;
        if (eventsListener == null) return;
        eventsListener.onPlay();
        if (readyState >= HAVE_FUTURE_DATA) {
            eventsListener.onPlaying();
        } else {
            eventsListener.onWaiting();
        }
    }

    @Override
    public void pause() {
        if (paused) return;
        paused = true;
        if (eventsListener != null) eventsListener.onPause();
    }

    @Override
    public double getCurrentTime() { return currentTime; }

    @Override
    public void setCurrentTime(double time) {
        seeking = true;
        if (eventsListener != null) eventsListener.onSeeking(time);
        currentTime = time;
        seeking = false;
        if (eventsListener != null) {
            eventsListener.onSeeked(time);
            eventsListener.onTimeUpdate(time);
        }
    }

    @Override
    public double getDuration() { return duration; }

    @Override
    public boolean isMuted() { return muted; }

    @Override
    public void setMuted(boolean muted) {
        this.muted = muted;
        if (eventsListener != null) eventsListener.onVolumeChange(volume, muted);
    }

    @Override
    public double getPlaybackRate() { return playbackRate; }

    @Override
    public void setPlaybackRate(double playbackRate) {
        this.playbackRate = playbackRate;
        if (eventsListener != null) eventsListener.onRateChange(playbackRate);
    }

    @Override
    public String getPreloadString() { return preload; }

    @Override
    public void setPreloadString(String preload) { this.preload = preload; }

    @Override
    public int getReadyStateNum() { return readyState; }

    @Override
    public int getVideoWidth() { return videoWidth; }

    @Override
    public int getVideoHeight() { return videoHeight; }

    @Override
    public double getVolume() { return volume; }

    @Override
    public void setVolume(double volume) {
        this.volume = volume;
        if (eventsListener != null) eventsListener.onVolumeChange(volume, muted);
    }

    @Override
    public boolean isEnded() { return ended; }

    @Override
    public boolean isPaused() { return paused; }

    @Override
    public boolean isSeeking() { return seeking; }

    @Override
    public Long getCurrentProgramDateTimeEpoch() { return currentProgramDateTimeEpoch; }

    @Override
    public void setCurrentProgramDateTimeEpoch(Long epoch) { currentProgramDateTimeEpoch = epoch; }

    @Override
    public TimeRanges getBufferedBridge() { return ranges(0, readyState >= HAVE_FUTURE_DATA ? currentTime : 0); }

    @Override
    public TimeRanges getPlayedBridge() { return ranges(0, currentTime); }

    @Override
    public TimeRanges getSeekableBridge() { return Double.isNaN(duration) ? ranges(0, 0) : ranges(0, duration); }

    private static TimeRanges ranges(double start, double end) {
        return new TimeRanges() {
            @Override
            public int getLength() { return end > start ? 1 : 0; }

            @Override
            public double getStart(int index) { return start; }

            @Override
            public double getEnd(int index) { return end; }
        };
    }

    @Override
    public TextTrackListBridge getTextTrackListBridge() { return textTracks; }

    @Override
    public MediaTrackListBridge getVideoTrackListBridge() { return videoTracks; }

    @Override
    public MediaTrackListBridge getAudioTrackListBridge() { return audioTracks; }

    @Override
    public MetricsBridge getMetricsBridge() { return metrics; }

    @Override
    public AbrControllerBridge getAbrControllerBridge() { return abrController; }

    @Override
    public HespApi getHespApi() { return hespApi; }

    @Override
    public LatencyManager getLatencyManagerBridge() { return latencyManager; }

    // The engine's side: what it reports while it loads and plays the stream.

    /** The engine read the manifest: duration and video size are known. */
    public void loadMetadata(double duration, int width, int height) {
        this.duration = duration;
        this.videoWidth = width;
        this.videoHeight = height;
        if (eventsListener == null) return;
        eventsListener.onDurationChange(duration);
        eventsListener.onResize(width, height);
        changeReadyState(1);
        eventsListener.onLoadedMetadata();
    }

    /** The engine buffered enough to play on. */
    public void bufferEnough() {
        changeReadyState(4);
        if (eventsListener == null) return;
        eventsListener.onLoadedData();
        eventsListener.onCanPlay();
        eventsListener.onCanPlayThrough();
        if (!paused) eventsListener.onPlaying();
    }

    private void changeReadyState(int state) {
        readyState = state;
        if (eventsListener != null) eventsListener.onReadyStateChange(currentTime, state);
    }

    /** Playback advanced to the given time. */
    public void advanceTo(double time) {
        currentTime = time;
        if (eventsListener != null) eventsListener.onTimeUpdate(time);
        if (!Double.isNaN(duration) && time >= duration) {
            ended = true;
            paused = true;
            if (eventsListener != null) {
                eventsListener.onPause();
                eventsListener.onEnded();
            }
        }
    }

    /** The engine failed with the given error code. */
    public void fail(int errorCode, String message) {
        if (eventsListener != null) eventsListener.onError(errorCode, message);
    }
}
