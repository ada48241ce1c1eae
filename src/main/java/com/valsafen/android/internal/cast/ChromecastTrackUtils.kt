/*
 * Holds the id counter and the subtype mapping shared by the Cast audio and text track lists.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import java.util.concurrent.atomic.AtomicInteger

internal object ChromecastTrackUtils {

    private val idCounter = AtomicInteger(0)

    /**
     * One counter for the whole process: calls return 1, 2, 3 and so on across both lists, and the
     * atomic increment keeps concurrent callers distinct.
     */
    fun nextId(): Int {
        return idCounter.incrementAndGet()
    }

    /**
     * Converts the Chromecast track subtype to a [TextTrackKind].
     *
     * @param subType The Chromecast track's subtype.
     * @return The converted [TextTrackKind].
     */
    fun toTextTrackKind(subType: Int): TextTrackKind? {
        // Any other subtype yields null, which the lists pass on as a null kind string.
        return when (subType) {
            MediaTrack.SUBTYPE_SUBTITLES -> TextTrackKind.SUBTITLES
            MediaTrack.SUBTYPE_CAPTIONS -> TextTrackKind.CAPTIONS
            MediaTrack.SUBTYPE_DESCRIPTIONS -> TextTrackKind.DESCRIPTIONS
            MediaTrack.SUBTYPE_CHAPTERS -> TextTrackKind.CHAPTERS
            MediaTrack.SUBTYPE_METADATA -> TextTrackKind.METADATA
            else -> null
        }
    }

}
