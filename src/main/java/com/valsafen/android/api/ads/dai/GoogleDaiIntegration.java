package com.valsafen.android.api.ads.dai;

import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.valsafen.android.api.Integration;

import java.util.List;

/**
 * Google DAI: a stream with server-side inserted ads, and the ad breaks it holds.
 */
public interface GoogleDaiIntegration extends Integration {
    List<CuePoint> getCuePoints();
}
