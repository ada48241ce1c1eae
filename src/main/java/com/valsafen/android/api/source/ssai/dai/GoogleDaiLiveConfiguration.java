/*
 * Describes a Google DAI live stream by its asset key and fixes the stream type to LIVE; the API
 * key goes to the shared parent.
 */
package com.valsafen.android.api.source.ssai.dai;

import com.valsafen.android.api.source.ssai.GoogleDaiConfiguration;
import com.valsafen.android.api.source.ssai.StreamType;

/**
 * A Google DAI live stream.
 */
public class GoogleDaiLiveConfiguration extends GoogleDaiConfiguration {
    private final String assetKey;

    public GoogleDaiLiveConfiguration(String apiKey, String assetKey) {
        super(StreamType.LIVE, apiKey);
        this.assetKey = assetKey;
    }

    public String getAssetKey() {
        return assetKey;
    }
}
