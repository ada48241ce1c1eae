package com.valsafen.android.api.network;

/**
 * The network settings the player hands to its engine; the defaults apply.
 */
public final class NetworkConfiguration {
}
