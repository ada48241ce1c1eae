package com.valsafen.android.api.source;

/**
 * The kind of stream a source holds, with its MIME type.
 */
public enum SourceType {
    DASH("application/dash+xml"),
    HLS("application/x-mpegurl"),
    HESP("application/vnd.theo.hesp+json"),
    MILLICAST("millicast"),
    MP4("video/mp4"),
    MKV("video/x-matroska"),
    MP3("audio/mpeg"),
    AAC("audio/aac"),
    WAV("audio/wav");

    private final String mimeType;

    SourceType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }
}
