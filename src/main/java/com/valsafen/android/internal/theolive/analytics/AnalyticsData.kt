package com.valsafen.android.internal.theolive.analytics

/**
 * A body that live-channel analytics posts.
 */
interface AnalyticsData
