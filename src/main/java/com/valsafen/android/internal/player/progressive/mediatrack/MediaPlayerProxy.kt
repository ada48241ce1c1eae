package com.valsafen.android.internal.player.progressive.mediatrack

/**
 * The track selection of the MediaPlayer behind a progressive player.
 */
interface MediaPlayerProxy {
    /**
     * The index of the selected track of the given MediaPlayer track type, or -1.
     */
    fun getSelectedTrack(trackIndex: Int): Int

    fun selectTrack(trackIndex: Int)
}
