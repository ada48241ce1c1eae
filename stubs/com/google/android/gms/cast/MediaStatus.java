// Stands in for the Google Cast SDK's MediaStatus: a snapshot of the receiver's media state, with
// its custom data, media info, active track ids, position and duration in ms, whether media is
// loaded, and video info (none: this receiver decodes no video).
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaStatus {
    public static final int PLAYER_STATE_UNKNOWN = 0;
    public static final int PLAYER_STATE_IDLE = 1;
    public static final int PLAYER_STATE_PLAYING = 2;
    public static final int PLAYER_STATE_PAUSED = 3;
    public static final int PLAYER_STATE_BUFFERING = 4;
    public static final int PLAYER_STATE_LOADING = 5;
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

    public JSONObject getCustomData() {
        return customData;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public long[] getActiveTrackIds() {
        return activeTrackIds;
    }

    public long getStreamPosition() {
        return positionMs;
    }

    public long getStreamDuration() {
        return mediaInfo == null ? -1 : mediaInfo.getStreamDuration();
    }

    public boolean isMediaLoaded() {
        return mediaInfo != null && playerState != PLAYER_STATE_IDLE;
    }

    public int getPlayerState() {
        return playerState;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public VideoInfo getVideoInfo() {
        return null;
    }

    /** Width and height of the video the receiver renders. */
    public static final class VideoInfo {
        private final int width;
        private final int height;

        public VideoInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }
    }
}
