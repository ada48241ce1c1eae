package com.valsafen.android.api.network;

/**
 * Network settings that the player hands to its core engine.
 */
public class NetworkConfiguration {
}
