// Stands in for the Google Cast SDK's RemoteMediaClient, the sender's handle on the receiver's
// media, together with the receiver it talks to: a device that keeps the media state it is sent
// (load, play, pause, seek, volume, rate, active tracks), plays the media on at its rate, ends it at
// its duration, and reports back on the main thread through the registered callbacks and progress
// listeners.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private final List<Cast.Listener> volumeListeners = new CopyOnWriteArrayList<>();

    private MediaInfo mediaInfo;
    private JSONObject customData;
    private long[] activeTrackIds = new long[0];
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;
    private int idleReason = MediaStatus.IDLE_REASON_NONE;
    private long positionMs;
    private long positionSetAt;
    private double playbackRate = 1.0;
    private double volume = 1.0;
    private boolean muted;
    private boolean ticking;

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }

    public interface ProgressListener {
        void onProgressUpdated(long progressMs, long durationMs);
    }

    public interface MediaChannelResult extends Result {
        MediaError getMediaError();
    }

    // --- media commands ---

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        // Nothing checks the calling thread in this stub, while the Cast SDK throws
        // IllegalStateException when a media command is called off the main thread.
        MediaInfo info = request.getMediaInfo();
        if (info == null || info.getContentId() == null || info.getContentId().isEmpty()) {
            return result(new MediaError("INVALID_REQUEST: no content to load"));
        }
        mediaInfo = info;
        customData = request.getCustomData();
        activeTrackIds = new long[0];
        playbackRate = request.getPlaybackRate();
        positionMs = request.getCurrentTime();
        positionSetAt = SystemClock.uptimeMillis();
        idleReason = MediaStatus.IDLE_REASON_NONE;
        playerState = request.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        return changed();
    }

    public PendingResult<MediaChannelResult> play() {
        return setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    public PendingResult<MediaChannelResult> pause() {
        return setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /** the receiver drops its media */
    public PendingResult<MediaChannelResult> stop() {
        if (mediaInfo == null) {
            return result(new MediaError("INVALID_REQUEST: no media session"));
        }
        settle();
        mediaInfo = null;
        customData = null;
        playerState = MediaStatus.PLAYER_STATE_IDLE;
        idleReason = MediaStatus.IDLE_REASON_CANCELED;
        return changed();
    }

    public PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        if (mediaInfo == null) {
            return result(new MediaError("INVALID_REQUEST: no media session"));
        }
        positionMs = clamp(options.getPosition());
        positionSetAt = SystemClock.uptimeMillis();
        return changed();
    }

    public PendingResult<MediaChannelResult> setPlaybackRate(double rate) {
        // Any rate is accepted here; the Cast SDK throws IllegalArgumentException for a rate
        // outside 0.5 to 2.0.
        settle();
        playbackRate = rate;
        return changed();
    }

    public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] ids) {
        activeTrackIds = ids.clone();
        return changed();
    }

    public PendingResult<MediaChannelResult> requestStatus() {
        return changed();
    }

    // --- media state ---

    public boolean hasMediaSession() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getPlayerState() {
        return playerState;
    }

    public int getIdleReason() {
        return idleReason;
    }

    public MediaStatus getMediaStatus() {
        return mediaInfo == null ? null
                : new MediaStatus(mediaInfo, customData, activeTrackIds.clone(), getApproximateStreamPosition(), playerState, playbackRate);
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long getApproximateStreamPosition() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return positionMs;
        }
        return clamp(positionMs + (long) ((SystemClock.uptimeMillis() - positionSetAt) * playbackRate));
    }

    /** -1 for live */
    public long getStreamDuration() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE ? -1 : mediaInfo.getStreamDuration();
    }

    /** true when nothing can be seeked: no media */
    public boolean isNotSeekable() {
        return mediaInfo == null;
    }

    /** live seekable range start, ms */
    public long getApproximateLiveSeekableRangeStart() {
        // Always 0 in this stub; the Cast SDK takes the start from the live seekable range the
        // receiver reports.
        return 0;
    }

    /** live seekable range end, ms */
    public long getApproximateLiveSeekableRangeEnd() {
        return getApproximateStreamPosition();
    }

    public boolean isPlaying() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    // --- listeners ---

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public boolean addProgressListener(ProgressListener listener, long periodMs) {
        progressListeners.put(listener, periodMs);
        tick();
        return true;
    }

    public void removeProgressListener(ProgressListener listener) {
        progressListeners.remove(listener);
    }

    // --- receiver volume, set through the cast session ---

    public double volume() {
        return volume;
    }

    public boolean muted() {
        return muted;
    }

    public void setVolume(double volume) {
        this.volume = volume;
        volumeChanged();
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        volumeChanged();
    }

    public void addVolumeListener(Cast.Listener listener) {
        volumeListeners.add(listener);
    }

    public void removeVolumeListener(Cast.Listener listener) {
        volumeListeners.remove(listener);
    }

    private void volumeChanged() {
        handler.post(() -> {
            for (Cast.Listener listener : volumeListeners) {
                listener.onVolumeChanged();
            }
        });
    }

    // --- the device at work ---

    private PendingResult<MediaChannelResult> setPlayerState(int state) {
        if (mediaInfo == null) {
            return result(new MediaError("INVALID_REQUEST: no media session"));
        }
        settle();
        playerState = state;
        return changed();
    }

    private void settle() {
        positionMs = getApproximateStreamPosition();
        positionSetAt = SystemClock.uptimeMillis();
    }

    private long clamp(long position) {
        long duration = getStreamDuration();
        return duration > 0 ? Math.max(0, Math.min(position, duration)) : Math.max(0, position);
    }

    private PendingResult<MediaChannelResult> changed() {
        handler.post(this::report);
        tick();
        return result(null);
    }

    private void report() {
        for (Callback callback : callbacks) {
            callback.onStatusUpdated();
        }
        for (ProgressListener listener : progressListeners.keySet().toArray(new ProgressListener[0])) {
            listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
        }
    }

    /** While playing with progress listeners, reports progress each period and ends the media at its duration. */
    private void tick() {
        // Nothing ticks without a progress listener, so in this stub the media never goes idle at
        // its end and a buffered stream's position just stops at its duration, whereas a real
        // receiver finishes the media on its own.
        if (ticking || progressListeners.isEmpty() || playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return;
        }
        ticking = true;
        // Every listener is updated at the period of the earliest-added listener still registered,
        // unlike the Cast SDK, which updates each listener at its own period.
        long period = progressListeners.values().iterator().next();
        handler.postDelayed(() -> {
            ticking = false;
            if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
                return;
            }
            if (getStreamDuration() > 0 && getApproximateStreamPosition() >= getStreamDuration()) {
                settle();
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                idleReason = MediaStatus.IDLE_REASON_FINISHED;
                report();
                return;
            }
            for (ProgressListener listener : progressListeners.keySet().toArray(new ProgressListener[0])) {
                listener.onProgressUpdated(getApproximateStreamPosition(), getStreamDuration());
            }
            tick();
        }, period);
    }

    private static PendingResult<MediaChannelResult> result(MediaError error) {
        // The result is complete as soon as it is returned; the Cast SDK's pending result
        // completes only when the receiver answers.
        Status status = error == null ? Status.SUCCESS : new Status(2100);
        return new PendingResult<>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public MediaError getMediaError() {
                return error;
            }
        });
    }
}
