package com.valsafen.android.internal.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

/**
 * Connects a text track to where its cues and its mode come from.
 */
internal abstract class BaseTextTrackAdapter {
    abstract val textTrack: TextTrackImpl?

    abstract fun getMode(): TextTrackMode

    abstract fun setMode(mode: TextTrackMode)

    abstract fun destroy()
}
