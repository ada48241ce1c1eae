// Stand-in for the native core engine's source cacher bridge, which caches adaptive (HLS, DASH) sources inside the engine's runtime; that engine can't run here, so a start reports the source as unsupported.
package com.valsafen.android.core.sbggen.cache;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.error.ErrorCode;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.core.cache.SourceCacher;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.TimeRanges;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

public class CoreSourceCacherBridge implements SourceCacher {
    private EventsListener eventsListener;

    @Override
    public void init(String id, SourceDescription source, CachingParameters parameters,
                     HttpClientBridge httpClientBridge, MediaControllerFactory mediaControllerFactory) {
    }

    @Override
    public void start() {
        if (eventsListener != null) {
            eventsListener.onError(new CachingTaskError(ErrorCode.CACHE_SOURCE_ERROR,
                    "Caching this source type needs the core engine, which is not available."));
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void renew(DRMConfiguration configuration) {
    }

    @Override
    public void removeFiles() {
    }

    @Override
    public void removeAll() {
    }

    @Override
    public double getBytes() {
        return -1;
    }

    @Override
    public double getBytesCached() {
        return 0;
    }

    @Override
    public TimeRanges getCached() {
        return new TimeRanges() {
            @Override
            public int getLength() {
                return 0;
            }

            @Override
            public double getStart(int index) {
                return 0;
            }

            @Override
            public double getEnd(int index) {
                return 0;
            }
        };
    }

    @Override
    public double getDuration() {
        return -1;
    }

    @Override
    public double getPercentageCached() {
        return 0;
    }

    @Override
    public double getSecondsCached() {
        return 0;
    }

    @Override
    public void setEventsListener(EventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }
}
