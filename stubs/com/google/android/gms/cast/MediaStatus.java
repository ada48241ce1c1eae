// Stands in for the Google Cast SDK's MediaStatus: a snapshot of the receiver's media state.
// Shrunk getters: R custom data, Y media info, E active track ids, a0 position ms, T duration ms,
// Z whether media is loaded, k0 video info (none: this receiver decodes no video).
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int IDLE_REASON_NONE = 0;
    public static final int IDLE_REASON_FINISHED = 1;
    public static final int IDLE_REASON_CANCELED = 2;
    public static final int IDLE_REASON_ERROR = 4;

    private final MediaInfo mediaInfo;
    private final JSONObject customData;
    private final long[] activeTrackIds;
    private final long positionMs;
    private final int playerState;
    private final double playbackRate;

    public MediaStatus(MediaInfo mediaInfo, JSONObject customData, long[] activeTrackIds, long positionMs,
                       int playerState, double playbackRate) {
        this.mediaInfo = mediaInfo;
        this.customData = customData;
        this.activeTrackIds = activeTrackIds;
        this.positionMs = positionMs;
        this.playerState = playerState;
        this.playbackRate = playbackRate;
    }

    public JSONObject R() {
        return customData;
    }

    public MediaInfo Y() {
        return mediaInfo;
    }

    public long[] E() {
        return activeTrackIds;
    }

    public long a0() {
        return positionMs;
    }

    public long T() {
        return mediaInfo == null ? -1 : mediaInfo.getStreamDuration();
    }

    public boolean Z() {
        return mediaInfo != null && playerState != PLAYER_STATE_IDLE;
    }

    public int getPlayerState() {
        return playerState;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public VideoInfo k0() {
        return null;
    }

    /** Width and height of the video the receiver renders: N height, O width. */
    public static final class VideoInfo {
        private final int width;
        private final int height;

        public VideoInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int N() {
            return height;
        }

        public int O() {
            return width;
        }
    }
}
