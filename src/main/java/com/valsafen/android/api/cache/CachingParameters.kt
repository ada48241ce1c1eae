package com.valsafen.android.api.cache

import java.util.Date

/**
 * How a task caches: the date after which its cached files are removed. The default is 30 days
 * from now.
 */
data class CachingParameters @JvmOverloads constructor(
    val expirationDate: Date = Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000),
)
