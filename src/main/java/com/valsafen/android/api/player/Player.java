package com.valsafen.android.api.player;

import com.valsafen.android.api.Integration;
import com.valsafen.android.api.ads.Ads;
import com.valsafen.android.api.event.EventDispatcher;
import com.valsafen.android.api.event.player.PlayerEvent;
import com.valsafen.android.api.source.SourceDescription;

/**
 * The player of a {@link com.valsafen.android.api.ValsaFenView}: its source, playback and ads.
 * Its events are listened to per {@link com.valsafen.android.api.event.player.PlayerEventTypes}.
 */
public interface Player extends EventDispatcher<PlayerEvent> {

    SourceDescription getSource();

    void setSource(SourceDescription source);

    boolean isAutoplay();

    /**
     * With autoplay, each source set starts playing at once.
     */
    void setAutoplay(boolean autoplay);

    void play();

    void pause();

    boolean isPaused();

    double getCurrentTime();

    void setCurrentTime(double currentTime);

    double getDuration();

    int getVideoWidth();

    int getVideoHeight();

    Ads getAds();

    /**
     * Adds an integration, such as casting, to this player.
     */
    void addIntegration(Integration integration);

    /**
     * @return the message of the player's last error, or null.
     */
    String getError();
}
