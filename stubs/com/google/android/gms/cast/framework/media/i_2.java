// Stands in for the Google Cast SDK's RemoteMediaClient under its shrunk name, together with the
// receiver it talks to: a device that keeps the media state it is sent (load, play, pause, seek,
// volume, rate, active tracks), plays the media on at its rate, ends it at its duration, and
// reports back on the main thread through the registered callbacks (a_2) and progress listeners.
package com.google.android.gms.cast.framework.media;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.d_2;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class i_2 extends RemoteMediaClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<a_2> callbacks = new CopyOnWriteArrayList<>();
    private final Map<ProgressListener, Long> progressListeners = new LinkedHashMap<>();
    private final List<p7.c_2.d_2> volumeListeners = new CopyOnWriteArrayList<>();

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

    public abstract static class a_2 {
        public void onStatusUpdated() {
        }
    }

    // --- media commands ---

    /** load */
    public PendingResult<MediaChannelResult> w(d_2 request) {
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

    /** play */
    public PendingResult<MediaChannelResult> z() {
        return setPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
    }

    /** pause */
    public PendingResult<MediaChannelResult> x() {
        return setPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
    }

    /** stop: the receiver drops its media */
    public PendingResult<MediaChannelResult> T() {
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

    /** seek */
    public PendingResult<MediaChannelResult> L(p7.i_2 options) {
        if (mediaInfo == null) {
            return result(new MediaError("INVALID_REQUEST: no media session"));
        }
        positionMs = clamp(options.getPosition());
        positionSetAt = SystemClock.uptimeMillis();
        return changed();
    }

    /** setPlaybackRate */
    public PendingResult<MediaChannelResult> N(double rate) {
        settle();
        playbackRate = rate;
        return changed();
    }

    @Override
    public PendingResult<MediaChannelResult> M(long[] ids) {
        activeTrackIds = ids.clone();
        return changed();
    }

    /** requestStatus */
    public PendingResult<MediaChannelResult> I() {
        return changed();
    }

    // --- media state ---

    /** hasMediaSession */
    public boolean p() {
        return mediaInfo != null && playerState != MediaStatus.PLAYER_STATE_IDLE;
    }

    /** getPlayerState */
    public int n() {
        return playerState;
    }

    /** getIdleReason */
    public int i() {
        return idleReason;
    }

    /** getMediaStatus */
    public MediaStatus l() {
        return mediaInfo == null ? null
                : new MediaStatus(mediaInfo, customData, activeTrackIds.clone(), g(), playerState, playbackRate);
    }

    /** the media status, read for its custom data */
    public MediaStatus h() {
        return l();
    }

    @Override
    public MediaInfo k() {
        return mediaInfo;
    }

    /** getApproximateStreamPosition */
    public long g() {
        if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return positionMs;
        }
        return clamp(positionMs + (long) ((SystemClock.uptimeMillis() - positionSetAt) * playbackRate));
    }

    /** getStreamDuration: -1 for live */
    public long o() {
        if (mediaInfo == null) {
            return 0;
        }
        return mediaInfo.b0() == MediaInfo.STREAM_TYPE_LIVE ? -1 : mediaInfo.getStreamDuration();
    }

    /** true when nothing can be seeked: no media */
    public boolean v() {
        return mediaInfo == null;
    }

    /** live seekable range start, ms */
    public long f() {
        return 0;
    }

    /** live seekable range end, ms */
    public long e() {
        return g();
    }

    /** isPlaying */
    public boolean t() {
        return playerState == MediaStatus.PLAYER_STATE_PLAYING;
    }

    // --- listeners ---

    /** registerCallback */
    public void F(a_2 callback) {
        callbacks.add(callback);
    }

    /** unregisterCallback */
    public void W(a_2 callback) {
        callbacks.remove(callback);
    }

    /** addProgressListener */
    public boolean c(ProgressListener listener, long periodMs) {
        progressListeners.put(listener, periodMs);
        tick();
        return true;
    }

    /** removeProgressListener */
    public void H(ProgressListener listener) {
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

    public void addVolumeListener(p7.c_2.d_2 listener) {
        volumeListeners.add(listener);
    }

    public void removeVolumeListener(p7.c_2.d_2 listener) {
        volumeListeners.remove(listener);
    }

    private void volumeChanged() {
        handler.post(() -> {
            for (p7.c_2.d_2 listener : volumeListeners) {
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
        positionMs = g();
        positionSetAt = SystemClock.uptimeMillis();
    }

    private long clamp(long position) {
        long duration = o();
        return duration > 0 ? Math.max(0, Math.min(position, duration)) : Math.max(0, position);
    }

    private PendingResult<MediaChannelResult> changed() {
        handler.post(this::report);
        tick();
        return result(null);
    }

    private void report() {
        for (a_2 callback : callbacks) {
            callback.onStatusUpdated();
        }
        for (ProgressListener listener : progressListeners.keySet().toArray(new ProgressListener[0])) {
            listener.onProgressUpdated(g(), o());
        }
    }

    /** While playing with progress listeners, reports progress each period and ends the media at its duration. */
    private void tick() {
        if (ticking || progressListeners.isEmpty() || playerState != MediaStatus.PLAYER_STATE_PLAYING) {
            return;
        }
        ticking = true;
        long period = progressListeners.values().iterator().next();
        handler.postDelayed(() -> {
            ticking = false;
            if (playerState != MediaStatus.PLAYER_STATE_PLAYING) {
                return;
            }
            if (o() > 0 && g() >= o()) {
                settle();
                playerState = MediaStatus.PLAYER_STATE_IDLE;
                idleReason = MediaStatus.IDLE_REASON_FINISHED;
                report();
                return;
            }
            for (ProgressListener listener : progressListeners.keySet().toArray(new ProgressListener[0])) {
                listener.onProgressUpdated(g(), o());
            }
            tick();
        }, period);
    }

    private static PendingResult<MediaChannelResult> result(MediaError error) {
        Status status = error == null ? Status.SUCCESS : new Status(2100);
        return new PendingResult<>(new MediaChannelResult() {
            @Override
            public Status getStatus() {
                return status;
            }

            @Override
            public MediaError a() {
                return error;
            }
        });
    }
}
