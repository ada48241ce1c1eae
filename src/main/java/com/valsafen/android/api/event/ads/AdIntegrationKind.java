package com.valsafen.android.api.event.ads;

/**
 * The integration that inserted an ad.
 */
public enum AdIntegrationKind {
    GOOGLE_IMA,
    THEO_ADS
}
