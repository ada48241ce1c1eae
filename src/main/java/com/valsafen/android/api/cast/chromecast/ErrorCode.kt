package com.valsafen.android.api.cast.chromecast

/**
 * What failed while casting.
 */
enum class ErrorCode {
    /** A cast session could not start or resume. */
    SESSION_ERROR,

    /** The receiver could not load the media. */
    LOAD_MEDIA_FAILED
}
