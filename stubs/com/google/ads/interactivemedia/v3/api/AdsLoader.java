// Stand-in for the Google IMA SDK's AdsLoader: fetches an ad tag (a VAST document with one linear ad) off the main thread and hands back an ads manager for it.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private static final Pattern AD = Pattern.compile("<Ad\\s[^>]*id=\"([^\"]*)\"");
    private static final Pattern DURATION = Pattern.compile("<Duration>\\s*(\\d+):(\\d+):([\\d.]+)\\s*</Duration>");
    private static final Pattern MEDIA = Pattern.compile("<MediaFile[^>]*>\\s*(?:<!\\[CDATA\\[)?\\s*([^\\s<\\]]+)");
    private static final Pattern UNIVERSAL_AD_ID = Pattern.compile("<UniversalAdId\\s+idRegistry=\"([^\"]*)\"[^>]*>\\s*([^<\\s]+)");

    private final AdDisplayContainer container;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    AdsLoader(AdDisplayContainer container) {
        this.container = container;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    /**
     * This stub reports every fetch or parse failure as VAST_LOAD_TIMEOUT and does not follow
     * wrapper tags, whereas IMA uses distinct error codes and follows VAST wrappers.
     */
    public void requestAds(AdsRequest request) {
        new Thread(() -> {
            AdsManager manager = null;
            AdError error = null;
            try (InputStream in = new URL(request.getAdTagUrl()).openStream()) {
                manager = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                if (manager == null) {
                    error = new AdError(AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No linear ad in " + request.getAdTagUrl());
                }
            } catch (Exception e) {
                error = new AdError(AdError.AdErrorCode.VAST_LOAD_TIMEOUT, "Ad tag not loaded: " + e.getMessage());
            }
            AdsManager loaded = manager;
            AdError failed = error;
            main.post(() -> {
                if (released) return;
                if (failed != null) {
                    for (AdErrorEvent.AdErrorListener l : errorListeners) l.onAdError(new AdErrorEvent(failed));
                } else {
                    for (AdsLoadedListener l : loadedListeners) l.onAdsManagerLoaded(new AdsManagerLoadedEvent(loaded));
                }
            });
        }).start();
    }

    /**
     * This stub builds one ad, as pod 1 of 1, from the first MediaFile and Duration only, whereas
     * IMA reads every ad of the response.
     */
    private AdsManager parse(String vast) {
        Matcher media = MEDIA.matcher(vast);
        Matcher duration = DURATION.matcher(vast);
        if (!media.find() || !duration.find()) return null;
        double seconds = Integer.parseInt(duration.group(1)) * 3600 + Integer.parseInt(duration.group(2)) * 60
                + Double.parseDouble(duration.group(3));
        Matcher id = AD.matcher(vast);
        Matcher universal = UNIVERSAL_AD_ID.matcher(vast);
        UniversalAdId[] universalAdIds = universal.find()
                ? new UniversalAdId[]{universalAdId(universal.group(1), universal.group(2))} : new UniversalAdId[0];
        Ad ad = new Ad(id.find() ? id.group(1) : "", seconds, new AdPodInfo(1, 1, 0, seconds), universalAdIds);
        return new AdsManager(container, ad, new AdMediaInfo(media.group(1)));
    }

    private static UniversalAdId universalAdId(String registry, String value) {
        return new UniversalAdId() {
            @Override
            public String getAdIdRegistry() {
                return registry;
            }

            @Override
            public String getAdIdValue() {
                return value;
            }
        };
    }

    public void release() {
        released = true;
    }
}
