package com.valsafen.android.core.cache;

import com.valsafen.android.api.cache.CachingParameters;
import com.valsafen.android.api.cache.CachingTaskError;
import com.valsafen.android.api.cache.CachingTaskStatus;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.drm.DRMConfiguration;
import com.valsafen.android.core.jsenv.http.HttpClientBridge;
import com.valsafen.android.core.player.TimeRanges;
import com.valsafen.mediacodec.bridge.MediaControllerFactory;

import java.util.List;
import java.util.UUID;

/**
 * Caches one source for a caching task and reports its state and progress to the task.
 */
public interface SourceCacher {
    /**
     * What a cacher reports to its task.
     */
    interface EventsListener {
        void onStateChange(CachingTaskStatus status);

        void onError(CachingTaskError error);

        void onProgress();

        void onStartOfflineLicenseCreation();

        void onFinishOfflineLicenseCreation();

        void onOfflineLicenseEvent(List<UUID> keys, CachingTaskError licenseError, boolean forcePause);
    }

    void init(String id, SourceDescription source, CachingParameters parameters,
              HttpClientBridge httpClientBridge, MediaControllerFactory mediaControllerFactory);

    void start();

    void pause();

    void renew(DRMConfiguration configuration);

    /**
     * Removes the cached media, keeping the task's record.
     */
    void removeFiles();

    /**
     * Removes the cached media and the task's record.
     */
    void removeAll();

    double getBytes();

    double getBytesCached();

    TimeRanges getCached();

    double getDuration();

    double getPercentageCached();

    double getSecondsCached();

    void setEventsListener(EventsListener eventsListener);
}
