package com.valsafen.android.api.source.metadata

/**
 * The media type of a source for the cast receiver, with the receiver's number for it.
 */
enum class ChromecastMetadataType(val nativeType: Int) {
    GENERIC(0),
    MOVIE(1),
    TV_SHOW(2),
    MUSIC(3),
    PHOTO(4),
    AUDIOBOOK_CHAPTER(5)
}
