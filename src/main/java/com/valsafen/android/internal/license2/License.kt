package com.valsafen.android.internal.license2

/**
 * A licence the player holds once it is verified: its key, as analytics reports it, and the
 * features it covers.
 */
class License(val key: String, val features: Set<Feature>)
