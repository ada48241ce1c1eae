package com.valsafen.android.internal.cue2

import com.valsafen.android.api.player.track.texttrack.id3.ID3Cue
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.core.player.track.texttrack.TextTrackCueBridge
import com.valsafen.android.internal.util.gson.ValsaFenSerializer

/**
 * An ID3 cue from the core engine; its content is the frame as JSON.
 */
internal class Id3Cue(bridge: TextTrackCueBridge) : BridgeCue(bridge), ID3Cue {
    override val frame: ID3Frame = ValsaFenSerializer.fromJson(bridge.content, ID3Frame::class.java)
}
