/*
 * Picks the cue class for a bridge by its track type. Date-range and ID3 tracks get their
 * dedicated cue types, and every other type gets a plain BridgeCue.
 */
package com.valsafen.android.internal.cue2

import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.core.player.track.texttrack.DateRangeCueBridge
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.cue.TextTrackCueImpl

internal object CueFactory {

    @JvmStatic
    fun createCue(bridge: TextTrackCueBridge): TextTrackCueImpl {
        return when (bridge.trackType) {
            // The cast requires that a bridge reporting the date-range type is a
            // DateRangeCueBridge, otherwise a ClassCastException is thrown.
            TextTrackType.DATERANGE.type -> DateRangeCue(bridge as DateRangeCueBridge)
            TextTrackType.ID3.type -> Id3Cue(bridge)
            else -> BridgeCue(bridge)
        }
    }

}
