package com.valsafen.android.api.theolive;

import com.valsafen.android.api.source.TypedSource;
import com.valsafen.android.internal.source.SourceIntegration;

/**
 * A THEOlive channel as a source; src is the channel id.
 */
public class TheoLiveSource extends TypedSource {
    public TheoLiveSource(String channelId) {
        super(channelId, null, null, null, null, null, SourceIntegration.NONE);
    }
}
