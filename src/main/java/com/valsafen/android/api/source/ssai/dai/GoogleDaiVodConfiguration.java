/*
 * Describes a Google DAI on-demand stream by its content source id and video id, and fixes the
 * stream type to VOD. The API key is kept by the shared parent.
 */
package com.valsafen.android.api.source.ssai.dai;

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration;
import com.valsafen.android.api.source.ssai.StreamType;

/**
 * A Google DAI on-demand stream.
 */
public class GoogleDaiVodConfiguration extends GoogleDaiConfiguration {
    private final String contentSourceId;
    private final String videoId;

    /**
     * No argument is checked; each one is stored as given.
     */
    public GoogleDaiVodConfiguration(String apiKey, String contentSourceId, String videoId) {
        super(StreamType.VOD, apiKey);
        this.contentSourceId = contentSourceId;
        this.videoId = videoId;
    }

    public String getContentSourceId() {
        return contentSourceId;
    }

    public String getVideoId() {
        return videoId;
    }
}
