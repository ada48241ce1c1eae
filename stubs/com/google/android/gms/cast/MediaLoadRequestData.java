// Stands in for the Google Cast SDK's MediaLoadRequestData and its Builder: autoplay, start
// position in ms, custom data, media info and playback rate.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaLoadRequestData {
    final MediaInfo mediaInfo;
    final boolean autoplay;
    final long currentTimeMs;
    final double playbackRate;
    final JSONObject customData;

    private MediaLoadRequestData(MediaInfo mediaInfo, boolean autoplay, long currentTimeMs, double playbackRate, JSONObject customData) {
        this.mediaInfo = mediaInfo;
        this.autoplay = autoplay;
        this.currentTimeMs = currentTimeMs;
        this.playbackRate = playbackRate;
        this.customData = customData;
    }

    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public boolean getAutoplay() {
        return autoplay;
    }

    public long getCurrentTime() {
        return currentTimeMs;
    }

    public double getPlaybackRate() {
        return playbackRate;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static final class Builder {
        private MediaInfo mediaInfo;
        private boolean autoplay = true;
        private long currentTimeMs;
        private double playbackRate = 1.0;
        private JSONObject customData;

        public Builder setAutoplay(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public Builder setCurrentTime(long currentTimeMs) {
            this.currentTimeMs = currentTimeMs;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            return this;
        }

        public Builder setPlaybackRate(double playbackRate) {
            this.playbackRate = playbackRate;
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(mediaInfo, autoplay, currentTimeMs, playbackRate, customData);
        }
    }
}
