package com.valsafen.android.internal.contentplayer

/**
 * The kinds of content player. The registry asks factories in ascending priority, so an added
 * Media3 engine is asked before the built-in ones, and the placeholder players come last.
 */
enum class ContentPlayerType(val priority: Int) {
    MEDIA3(0),
    MEDIA_PLAYER(1),
    FMP4(2),
    ERROR(3),
    DUMMY(4),
}
