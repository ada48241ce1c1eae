/*
 * Declares the contract every content player meets. A source is set together with a config, then
 * play, pause and setCurrentTime drive playback, while getters report time ranges, ready state,
 * video size, volume and errors. reset and destroy report completion through an optional
 * ResultCallback. The NonNull and Nullable marks tell Kotlin callers which values may be null.
 */
package com.valsafen.android.core.player;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.ValsaFenConfig;
import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.hesp.HespApi;
import com.valsafen.android.api.latency.LatencyManager;
import com.valsafen.android.api.metrics.Metrics;
import com.valsafen.android.api.player.AspectRatio;
import com.valsafen.android.api.player.PreloadType;
import com.valsafen.android.api.player.ReadyState;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.util.ResultCallback;

import java.util.Date;

/**
 * What every content player does: load a source, play it and report its state. Members are
 * getters and setters, which Kotlin implementers override as functions and callers read as
 * properties.
 */
public interface BasicContentPlayer {
    @NonNull
    Abr getAbr();

    @NonNull
    TimeRanges getBuffered();

    @NonNull
    TimeRanges getPlayed();

    @NonNull
    TimeRanges getSeekable();

    /**
     * May be null, and setCurrentProgramDateTime accepts null as well.
     */
    @Nullable
    Date getCurrentProgramDateTime();

    void setCurrentProgramDateTime(@Nullable Date currentProgramDateTime);

    double getCurrentTime();

    void setCurrentTime(double currentTime);

    double getDuration();

    /**
     * Nullable, so a caller must handle a player that reports no error text.
     */
    @Nullable
    String getError();

    @NonNull
    HespApi getHespApi();

    @NonNull
    LatencyManager getLatencyManager();

    @NonNull
    Metrics getMetrics();

    double getPlaybackRate();

    void setPlaybackRate(double playbackRate);

    @NonNull
    PreloadType getPreload();

    void setPreload(@NonNull PreloadType preload);

    @NonNull
    ReadyState getReadyState();

    @Nullable
    SourceDescription getSource();

    /**
     * Each source comes with its own config, and both the source and the callback may be null. A
     * caller that needs no notice of completion passes null for the callback.
     */
    void setSource(@Nullable SourceDescription description, @NonNull ValsaFenConfig config, @Nullable ResultCallback<Void> callback);

    @Nullable
    Surface getSurface();

    void setSurface(@Nullable Surface surface);

    int getVideoWidth();

    int getVideoHeight();

    double getVolume();

    void setVolume(double volume);

    boolean isEnded();

    boolean isMuted();

    void setMuted(boolean muted);

    boolean isPaused();

    boolean isSeeking();

    void play();

    void pause();

    void setAspectRatio(@NonNull AspectRatio aspectRatio);

    void reset(@Nullable ResultCallback<Void> callback);

    void destroy(@Nullable ResultCallback<Void> callback);
}
