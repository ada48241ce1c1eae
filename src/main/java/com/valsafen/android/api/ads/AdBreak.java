package com.valsafen.android.api.ads;

import java.util.List;

/**
 * A group of ads played at one point of the content, in seconds.
 */
public interface AdBreak {
    List<? extends Ad> getAds();

    int getTimeOffset();
}
