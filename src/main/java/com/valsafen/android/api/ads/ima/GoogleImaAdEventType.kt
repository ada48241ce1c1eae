/*
 * Defines a fixed set of event types, one per IMA ad event, as companion constants; the private
 * constructor stops code outside the class from making more. ALL lists the constants in
 * declaration order, and of finds one by name through that list.
 */
package com.valsafen.android.api.ads.ima

import com.valsafen.android.api.event.EventType

/**
 * The types of the Google IMA SDK's events, one for each IMA ad event type of the same name.
 */
class GoogleImaAdEventType private constructor(name: String) : EventType<GoogleImaAdEvent>(name) {
    /**
     * Each constant's name string equals its identifier, which is what of matches against.
     */
    companion object {
        @JvmField val LOADED = GoogleImaAdEventType("LOADED")
        @JvmField val CONTENT_PAUSE_REQUESTED = GoogleImaAdEventType("CONTENT_PAUSE_REQUESTED")
        @JvmField val CONTENT_RESUME_REQUESTED = GoogleImaAdEventType("CONTENT_RESUME_REQUESTED")
        @JvmField val ALL_ADS_COMPLETED = GoogleImaAdEventType("ALL_ADS_COMPLETED")
        @JvmField val STARTED = GoogleImaAdEventType("STARTED")
        @JvmField val FIRST_QUARTILE = GoogleImaAdEventType("FIRST_QUARTILE")
        @JvmField val MIDPOINT = GoogleImaAdEventType("MIDPOINT")
        @JvmField val THIRD_QUARTILE = GoogleImaAdEventType("THIRD_QUARTILE")
        @JvmField val COMPLETED = GoogleImaAdEventType("COMPLETED")
        @JvmField val SKIPPED = GoogleImaAdEventType("SKIPPED")
        @JvmField val CLICKED = GoogleImaAdEventType("CLICKED")
        @JvmField val TAPPED = GoogleImaAdEventType("TAPPED")
        @JvmField val ICON_TAPPED = GoogleImaAdEventType("ICON_TAPPED")
        @JvmField val ICON_FALLBACK_IMAGE_CLOSED = GoogleImaAdEventType("ICON_FALLBACK_IMAGE_CLOSED")
        @JvmField val PAUSED = GoogleImaAdEventType("PAUSED")
        @JvmField val RESUMED = GoogleImaAdEventType("RESUMED")
        @JvmField val AD_PROGRESS = GoogleImaAdEventType("AD_PROGRESS")
        @JvmField val AD_BREAK_STARTED = GoogleImaAdEventType("AD_BREAK_STARTED")
        @JvmField val AD_BREAK_ENDED = GoogleImaAdEventType("AD_BREAK_ENDED")
        @JvmField val AD_BUFFERING = GoogleImaAdEventType("AD_BUFFERING")
        @JvmField val CUEPOINTS_CHANGED = GoogleImaAdEventType("CUEPOINTS_CHANGED")
        @JvmField val AD_BREAK_FETCH_ERROR = GoogleImaAdEventType("AD_BREAK_FETCH_ERROR")
        @JvmField val AD_ERROR = GoogleImaAdEventType("AD_ERROR")

        /**
         * ALL must come after the constants: companion properties initialise in order, so declared
         * earlier it would hold nulls. A constant left out cannot be found by of, which uses first
         * and throws NoSuchElementException on no match: of("MIDPOINT") returns MIDPOINT,
         * of("UNKNOWN") throws. AdsApiWrapper.ALL_IMA_AD_EVENTS reads this list.
         */
        @JvmField val ALL: List<GoogleImaAdEventType> = listOf(
            LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED, STARTED,
            FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, SKIPPED, CLICKED, TAPPED, ICON_TAPPED,
            ICON_FALLBACK_IMAGE_CLOSED, PAUSED, RESUMED, AD_PROGRESS, AD_BREAK_STARTED, AD_BREAK_ENDED,
            AD_BUFFERING, CUEPOINTS_CHANGED, AD_BREAK_FETCH_ERROR, AD_ERROR,
        )

        /** The type of the same name as an IMA ad event type. */
        @JvmStatic
        fun of(name: String): GoogleImaAdEventType = ALL.first { it.name == name }
    }
}
