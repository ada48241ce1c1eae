package com.valsafen.android.api.player.track.mediatrack;

import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;

import java.util.List;

import quality.QualityList;

/**
 * An audio or video track with its qualities, the qualities the player aims for and the one it
 * plays.
 */
public interface MediaTrack extends Track {
    Quality getActiveQuality();

    QualityList<? extends Quality> getQualities();

    QualityList<? extends Quality> getTargetQualities();

    Quality getTargetQuality();

    void setTargetQuality(Quality quality);

    void setTargetQualities(List<Quality> qualities);

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
