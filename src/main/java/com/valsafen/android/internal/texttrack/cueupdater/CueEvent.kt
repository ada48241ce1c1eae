package com.valsafen.android.internal.texttrack.cueupdater

import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.texttrack2.CueTimeComparator
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * A cue entering or leaving the active set, dispatched on the cue and then on its track.
 */
internal sealed class CueEvent(val cue: TextTrackCueImpl) {
    /** The media time the event belongs to. */
    abstract val time: Double

    abstract fun dispatch()

    companion object {
        /**
         * By event time, then in cue order; at equal times an enter comes before an exit.
         */
        val comparator: Comparator<CueEvent> = compareBy<CueEvent> { it.time }
            .thenComparator { a, b -> CueTimeComparator.compareCueByStartAndEndTime.compare(a.cue, b.cue) }
            .thenBy { if (it is CueEnter) 0 else 1 }
    }
}

internal class CueEnter(cue: TextTrackCueImpl) : CueEvent(cue) {
    override val time: Double get() = cue.startTime

    override fun dispatch() {
        cue.enter()
        cue.track?.enterCue(cue)
    }
}

internal class CueExit(cue: TextTrackCueImpl) : CueEvent(cue) {
    override val time: Double get() = cue.endTime

    override fun dispatch() {
        cue.exit()
        cue.track?.exitCue(cue)
    }
}

/**
 * Adds the track's cues whose start or end lies in (from, to].
 */
internal fun collectCuesBetween(
    track: com.valsafen.android.internal.player.track.texttrack.TextTrackImpl,
    from: Duration,
    to: Duration,
    out: MutableCollection<TextTrackCueImpl>
) {
    for (cue in track.getCues()) {
        val start = cue.startTime.seconds
        val end = cue.endTime.seconds
        if ((start > from && start <= to) || (end > from && end <= to)) {
            out.add(cue)
        }
    }
}
