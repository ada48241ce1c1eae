// Stand-in for the Google IMA SDK's AdsManager: plays its ad through the display container's VideoAdPlayer and fires its events from that playback.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
    private final AdDisplayContainer container;
    private final Ad ad;
    private final AdMediaInfo media;
    private final List<AdEvent.AdEventListener> eventListeners = new CopyOnWriteArrayList<>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private boolean playing;
    private boolean finished;
    private boolean started;
    private int quartilesFired;

    AdsManager(AdDisplayContainer container, Ad ad, AdMediaInfo media) {
        this.container = container;
        this.ad = ad;
        this.media = media;
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void init() {
        // As IMA does, the ad is reported loaded after init returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!finished) fire(AdEvent.AdEventType.LOADED);
        });
    }

    /**
     * The settings are ignored here, whereas IMA's AdsManager applies them, such as preferred MIME
     * types and bitrate.
     */
    public void init(AdsRenderingSettings settings) {
        init();
    }

    public void start() {
        if (playing || finished) return;
        playing = true;
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        container.getAdContainer().setOnClickListener(v -> fire(AdEvent.AdEventType.CLICKED));
        player().addCallback(this);
        player().loadAd(media, ad.getAdPodInfo());
        player().playAd(media);
    }

    public void pause() {
        if (playing) player().pauseAd(media);
    }

    public void resume() {
        if (playing) player().playAd(media);
    }

    public void skip() {
        if (!playing) return;
        player().stopAd(media);
        fire(AdEvent.AdEventType.SKIPPED);
        finish();
    }

    /**
     * This is an empty body, whereas IMA's focus() moves focus to the skip button when one is
     * shown.
     */
    public void focus() {
    }

    public void discardAdBreak() {
        if (!playing) return;
        player().stopAd(media);
        finish();
    }

    public void destroy() {
        if (playing) {
            player().stopAd(media);
            player().removeCallback(this);
            playing = false;
        }
        finished = true;
        eventListeners.clear();
        errorListeners.clear();
    }

    /**
     * This always returns an empty list, whereas IMA returns the cue points of the scheduled ad
     * breaks.
     */
    public List<Float> getAdCuePoints() {
        return new ArrayList<>();
    }

    public AdProgressInfo getAdProgressInfo() {
        if (!playing) return null;
        VideoProgressUpdate progress = getAdProgress();
        return new AdProgressInfo(progress.getCurrentTimeMs() / 1000.0, ad.getDuration());
    }

    public VideoProgressUpdate getAdProgress() {
        return playing ? player().getAdProgress() : VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    }

    @Override
    public void onPlay(AdMediaInfo adMediaInfo) {
        if (!started) {
            started = true;
            fire(AdEvent.AdEventType.STARTED);
        }
    }

    @Override
    public void onPause(AdMediaInfo adMediaInfo) {
        fire(AdEvent.AdEventType.PAUSED);
    }

    @Override
    public void onResume(AdMediaInfo adMediaInfo) {
        fire(AdEvent.AdEventType.RESUMED);
    }

    @Override
    public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate progress) {
        if (!playing) return;
        fire(AdEvent.AdEventType.AD_PROGRESS);
        AdEvent.AdEventType[] quartiles = {AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};
        while (quartilesFired < 3 && progress.getCurrentTimeMs() >= ad.getDuration() * 250 * (quartilesFired + 1)) {
            fire(quartiles[quartilesFired++]);
        }
    }

    @Override
    public void onEnded(AdMediaInfo adMediaInfo) {
        if (!playing) return;
        fire(AdEvent.AdEventType.COMPLETED);
        finish();
    }

    @Override
    public void onError(AdMediaInfo adMediaInfo) {
        if (!playing) return;
        AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorCode.VIDEO_PLAY_ERROR, "The ad could not be played"));
        for (AdErrorEvent.AdErrorListener l : errorListeners) l.onAdError(event);
        finish();
    }

    @Override
    public void onContentComplete() {
        // One ad tag holds one ad break, requested when it is due: nothing waits for the content's end.
    }

    private void finish() {
        playing = false;
        finished = true;
        player().removeCallback(this);
        container.getAdContainer().setOnClickListener(null);
        container.getAdContainer().setClickable(false);
        fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    private VideoAdPlayer player() {
        return container.getPlayer();
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type, type == AdEvent.AdEventType.ALL_ADS_COMPLETED ? null : ad, null);
        for (AdEvent.AdEventListener l : eventListeners) l.onAdEvent(event);
    }
}
