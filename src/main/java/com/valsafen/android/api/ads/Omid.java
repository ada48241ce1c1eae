package com.valsafen.android.api.ads;

/**
 * Open Measurement for the player's ads: views over the player that measurement is to ignore.
 */
public interface Omid {
    void addFriendlyObstruction(OmidFriendlyObstruction obstruction);

    void removeAllFriendlyObstructions();
}
