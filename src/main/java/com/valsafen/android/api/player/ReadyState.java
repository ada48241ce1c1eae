package com.valsafen.android.api.player;

/**
 * How much media the player holds, in increasing order; the number of each state is its ordinal.
 */
public enum ReadyState {
    HAVE_NOTHING,
    HAVE_METADATA,
    HAVE_CURRENT_DATA,
    HAVE_FUTURE_DATA,
    HAVE_ENOUGH_DATA;

    public static ReadyState from(int state) {
        return values()[state];
    }
}
