package com.valsafen.android.internal.analytics;

import com.valsafen.android.api.ads.Ad;
import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.ads.AdIntegrationKind;
import com.valsafen.android.api.event.ads.AdsEventTypes;
import com.valsafen.android.api.event.player.ErrorEvent;
import com.valsafen.android.api.event.player.PlayerEventTypes;
import com.valsafen.android.api.event.player.PlayingEvent;
import com.valsafen.android.api.event.player.SourceChangeEvent;
import com.valsafen.android.api.player.Player;
import com.valsafen.android.api.source.SourceDescription;
import com.valsafen.android.api.source.SourceType;
import com.valsafen.android.api.source.TypedSource;

import adevents.AdEvent;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * PlaybackAnalytics reports the following player API events:
 * - errors thrown by the player.
 * - a new impression when the player starts playing after a source change.
 * - THEOads ad impressions when a THEOads ad begins.
 */
public final class PlaybackAnalytics {

    private final Player player;

    private final AnalyticsReporter reporter;

    private final EventListener<PlayingEvent> trackFirstPlaying;

    private boolean isListeningToPlayEvent;

    public PlaybackAnalytics(final Player player, final AnalyticsReporter reporter) {
        this.player = player;
        this.reporter = reporter;
        // One-shot listener. It reports an impression for the first PLAYING after a source change,
        // then unregisters itself and clears the flag so the next source change can arm it again.
        this.trackFirstPlaying = new EventListener<PlayingEvent>() {
            @Override
            public void handleEvent(PlayingEvent event) {
                SourceDescription currentSource = player.getSource();
                // With no source or no first typed source, the impression has an empty src and a
                // null type.
                String src = "";
                SourceType type = null;
                if (currentSource != null) {
                    List<TypedSource> sources = currentSource.getSources();
                    // Only the first typed source is reported. An empty list yields none.
                    TypedSource typedSource = sources != null ? CollectionsKt.getOrNull(sources, 0) : null;
                    if (typedSource != null) {
                        src = typedSource.getSrc();
                        type = typedSource.getType();
                    }
                }
                reporter.reportNewImpression(src, type, null);
                player.removeEventListener(PlayerEventTypes.PLAYING, this);
                isListeningToPlayEvent = false;
            }
        };

        // All three subscriptions start at construction.
        trackErrors();
        trackSourceChanges();
        trackAdBegin();
    }

    /**
     * Tracks when a new ad starts playing.
     * If the ad's integration is THEOads it is reported as a THEOads impression.
     */
    public final void trackAdBegin() {
        this.player.getAds().addEventListener(AdsEventTypes.AD_BEGIN, new EventListener<AdEvent>() {
            @Override
            public void handleEvent(AdEvent adEvent) {
                AdIntegrationKind integration = null;
                if (adEvent != null) {
                    Ad ad = adEvent.getAd();
                    if (ad != null) {
                        integration = ad.getIntegration();
                    }
                }
                // A null event, a null ad or any other integration reports nothing.
                if (integration == AdIntegrationKind.THEO_ADS) {
                    reporter.reportNewTheoAdsImpression(null);
                }
            }
        });
    }

    /**
     * Subscribes for new `ErrorEvent` events.
     * When triggered it reports the error message and the current playback time in milliseconds.
     */
    public final void trackErrors() {
        this.player.addEventListener(PlayerEventTypes.ERROR, new EventListener<ErrorEvent>() {
            @Override
            public void handleEvent(ErrorEvent event) {
                double currentTime = player.getCurrentTime();
                // A null message is reported as an empty string.
                String message = event.getErrorObject().getMessage();
                if (message == null) {
                    message = "";
                }
                // Converts seconds to milliseconds, truncating. For example, 12.3456 s becomes
                // 12345 ms.
                reporter.reportError(message, (long) (1000 * currentTime), null);
            }
        });
    }

    /**
     * Subscribes for new `SourceChangeEvent` events.
     * When triggered it subscribes once to the next `PlayingEvent` of the new source.
     */
    public final void trackSourceChanges() {
        this.player.addEventListener(PlayerEventTypes.SOURCECHANGE, new EventListener<SourceChangeEvent>() {
                    @Override
                    public void handleEvent(SourceChangeEvent event) {
                        // The flag stops the listener from being attached twice when the source
                        // changes again before playback starts, so only one impression follows.
                        if (!isListeningToPlayEvent) {
                            player.addEventListener(PlayerEventTypes.PLAYING, trackFirstPlaying);
                            isListeningToPlayEvent = true;
                        }
                    }
                }
        );
    }

}
