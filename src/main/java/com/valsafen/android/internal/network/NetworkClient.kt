package com.valsafen.android.internal.network

/**
 * The player's network client. (Placeholder until the network client lands with the foundation.)
 */
class NetworkClient
