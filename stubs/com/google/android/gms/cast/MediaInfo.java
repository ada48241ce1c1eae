// Stands in for the Google Cast SDK's MediaInfo and its Builder: content id and type, stream type,
// metadata, tracks and duration.
package com.google.android.gms.cast;

import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private final String contentType;
    private final int streamType;
    private final MediaMetadata metadata;
    private final List<MediaTrack> tracks;
    private final long durationMs;

    private MediaInfo(String contentId, String contentType, int streamType, MediaMetadata metadata,
                      List<MediaTrack> tracks, long durationMs) {
        this.contentId = contentId;
        this.contentType = contentType;
        this.streamType = streamType;
        this.metadata = metadata;
        this.tracks = tracks;
        this.durationMs = durationMs;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContentType() {
        return contentType;
    }

    public MediaMetadata getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return durationMs;
    }

    public int getStreamType() {
        return streamType;
    }

    public List<MediaTrack> getMediaTracks() {
        return tracks;
    }

    public static final class Builder {
        private final String contentId;
        private String contentType;
        private int streamType = STREAM_TYPE_NONE;
        private MediaMetadata metadata;
        private List<MediaTrack> tracks;
        private long durationMs = -1;

        public Builder(String contentId) {
            this.contentId = contentId;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setStreamType(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public Builder setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder setMediaTracks(List<MediaTrack> tracks) {
            this.tracks = tracks;
            return this;
        }

        public Builder setStreamDuration(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(contentId, contentType, streamType, metadata, tracks, durationMs);
        }
    }
}
