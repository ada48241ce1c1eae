package com.valsafen.android.api.ads;

/**
 * Why a view lies over the ad.
 */
public enum OmidFriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
