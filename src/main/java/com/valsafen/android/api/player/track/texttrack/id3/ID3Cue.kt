package com.valsafen.android.api.player.track.texttrack.id3

import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue

/**
 * A cue that carries one ID3 frame.
 */
interface ID3Cue : TextTrackCue {
    val frame: ID3Frame
}
