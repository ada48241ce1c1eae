// Stands in for the Google Cast SDK's MediaLoadRequestData (shrunk name d_2) and its builder (a_2):
// c autoplay, f start position in ms, g custom data, h media info, i playback rate.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class d_2 {
    final MediaInfo mediaInfo;
    final boolean autoplay;
    final long currentTimeMs;
    final double playbackRate;
    final JSONObject customData;

    private d_2(MediaInfo mediaInfo, boolean autoplay, long currentTimeMs, double playbackRate, JSONObject customData) {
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

    public static final class a_2 {
        private MediaInfo mediaInfo;
        private boolean autoplay = true;
        private long currentTimeMs;
        private double playbackRate = 1.0;
        private JSONObject customData;

        public a_2 c(boolean autoplay) {
            this.autoplay = autoplay;
            return this;
        }

        public a_2 f(long currentTimeMs) {
            this.currentTimeMs = currentTimeMs;
            return this;
        }

        public a_2 g(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        public a_2 h(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            return this;
        }

        public a_2 i(double playbackRate) {
            this.playbackRate = playbackRate;
            return this;
        }

        public d_2 a() {
            return new d_2(mediaInfo, autoplay, currentTimeMs, playbackRate, customData);
        }
    }
}
