package com.valsafen.android.internal.analytics2

/**
 * The kinds of analytics event, each with the id that a report carries for it.
 */
enum class AnalyticsEventType(val id: Int) {
    NEW_IMPRESSION(1),
    VALSAFEN_ERROR(2),
    VALSAFEN_INVALID_LICENSE(3),
    THEO_ADS_IMPRESSION(4),
}
