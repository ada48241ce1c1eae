// Stands in for the Google Cast SDK's MediaInfo and its builder (a_2): content id and type, stream
// type, metadata, tracks and duration. Shrunk getters: b0 stream type, X tracks.
package com.google.android.gms.cast;

import java.util.List;

public final class MediaInfo {
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    private final String contentId;
    private final String contentType;
    private final int streamType;
    private final p7.h_2 metadata;
    private final List<MediaTrack> tracks;
    private final long durationMs;

    private MediaInfo(String contentId, String contentType, int streamType, p7.h_2 metadata,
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

    public p7.h_2 getMetadata() {
        return metadata;
    }

    public long getStreamDuration() {
        return durationMs;
    }

    public int b0() {
        return streamType;
    }

    public List<MediaTrack> X() {
        return tracks;
    }

    public static final class a_2 {
        private final String contentId;
        private String contentType;
        private int streamType = STREAM_TYPE_NONE;
        private p7.h_2 metadata;
        private List<MediaTrack> tracks;
        private long durationMs = -1;

        public a_2(String contentId) {
            this.contentId = contentId;
        }

        public a_2 b(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public a_2 k(int streamType) {
            this.streamType = streamType;
            return this;
        }

        public a_2 i(p7.h_2 metadata) {
            this.metadata = metadata;
            return this;
        }

        public a_2 h(List<MediaTrack> tracks) {
            this.tracks = tracks;
            return this;
        }

        public a_2 j(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public MediaInfo a() {
            return new MediaInfo(contentId, contentType, streamType, metadata, tracks, durationMs);
        }
    }
}
