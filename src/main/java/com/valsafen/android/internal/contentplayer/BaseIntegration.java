package com.valsafen.android.internal.contentplayer;

import android.os.Looper;

import androidx.annotation.NonNull;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.internal.player.ContentPlayer;

/**
 * A forwarding player that can change the player it forwards to. Integrations build on it to sit
 * between the player and the content player.
 */
public class BaseIntegration extends ForwardingPlayer {

    private final TrackListMirror<MediaTrack> audioTracks;
    private final TrackListMirror<MediaTrack> videoTracks;
    private final TrackListMirror<TextTrack> textTracks;

    public BaseIntegration(@NonNull ContentPlayer player) {
        super(player, true);
        audioTracks = new TrackListMirror<>(getAudioTracks());
        videoTracks = new TrackListMirror<>(getVideoTracks());
        textTracks = new TrackListMirror<>(getTextTracks());
    }

    @NonNull
    public ContentPlayer contentPlayer() {
        return getPlayer();
    }

    @NonNull
    public ContentPlayer getContentPlayer() {
        return getPlayer();
    }

    /**
     * Forwards to the given player from now on. The event forwarding moves with it, so only the
     * current player's events and HESP events reach this one's listeners, and this one's track
     * lists follow the current player's.
     */
    public void swapPlayer(@NonNull ContentPlayer newPlayer) {
        ContentPlayer oldPlayer = getPlayer();
        if (oldPlayer == newPlayer) {
            return;
        }
        if (isForwardEvents()) {
            oldPlayer.removeAllEventListener(getForwardPlayerEvent());
            newPlayer.addAllEventListener(getForwardPlayerEvent());
        }
        oldPlayer.getHespApi().removeEventListener(getForwardHespEvent());
        newPlayer.getHespApi().addEventListener(getForwardHespEvent());
        setPlayer(newPlayer);
        audioTracks.follow(newPlayer.getAudioTracks());
        videoTracks.follow(newPlayer.getVideoTracks());
        textTracks.follow(newPlayer.getTextTracks());
    }

    /**
     * Runs once the integration is linked to its backing player.
     */
    public void setup() {
    }

    /**
     * The player and its integrations are driven from the main thread only.
     */
    public void checkThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called from the main thread");
        }
    }
}
