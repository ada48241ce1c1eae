// Stand-in for the native core engine's content player interface: what the engine offers to the
// Android player that drives it.
package com.valsafen.android.core.player;

import android.view.Surface;

import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.core.player.track.AbrControllerBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.core.player.track.MetricsBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;

public interface CoreContentPlayer {
    interface EventsListener {
        void onCanPlay();

        void onCanPlayThrough();

        void onContentProtectionError(int errorType, String message, String url, int httpStatus,
                                      String httpStatusText, String httpResponse, int contentProtectionErrorCode);

        void onContentProtectionSuccess();

        void onDurationChange(double duration);

        void onEnded();

        void onError(int errorCode, String message);

        void onLoadStart();

        void onLoadedData();

        void onLoadedMetadata();

        void onMediaEncrypted(String initDataType, String initData);

        void onNoSupportedRepresentationFound();

        void onPause();

        void onPlay();

        void onPlaying();

        void onProgress();

        void onRateChange(double rate);

        void onReadyStateChange(double time, int readyState);

        void onResize(int width, int height);

        void onSeeked(double time);

        void onSeeking(double time);

        void onSegmentNotFound(double time, String message, int mediaPlaylistId);

        void onSourceChange();

        void onTimeUpdate(double time);

        void onVolumeChange(double volume, boolean isMuted);

        void onWaiting();
    }

    void destroy(Callback<String> callback);

    void reset(Callback<String> callback);

    void setSource(String sourceJson, String configJson, Callback<String> callback);

    void setSurface(Surface surface);

    void play();

    void pause();

    double getCurrentTime();

    void setCurrentTime(double currentTime);

    double getDuration();

    boolean isMuted();

    void setMuted(boolean muted);

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    String getPreloadString();

    void setPreloadString(String preload);

    int getReadyStateNum();

    int getVideoWidth();

    int getVideoHeight();

    double getVolume();

    void setVolume(double volume);

    boolean isEnded();

    boolean isPaused();

    boolean isSeeking();

    Long getCurrentProgramDateTimeEpoch();

    void setCurrentProgramDateTimeEpoch(Long epoch);

    TimeRanges getBufferedBridge();

    TimeRanges getPlayedBridge();

    TimeRanges getSeekableBridge();

    TextTrackListBridge getTextTrackListBridge();

    MediaTrackListBridge getVideoTrackListBridge();

    MediaTrackListBridge getAudioTrackListBridge();

    MetricsBridge getMetricsBridge();

    AbrControllerBridge getAbrControllerBridge();

    HespApi getHespApi();

    LatencyManager getLatencyManagerBridge();
}
