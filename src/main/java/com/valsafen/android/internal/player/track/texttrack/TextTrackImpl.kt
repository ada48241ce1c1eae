package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrack
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.uid.CueUidGenerator
import com.valsafen.android.internal.d1.TrackImpl
import com.valsafen.android.internal.h0.AddCueEvent
import com.valsafen.android.internal.h0.ChangeEvent
import com.valsafen.android.internal.h0.CueChangeEvent
import com.valsafen.android.internal.h0.EnterCueEvent
import com.valsafen.android.internal.h0.ExitCueEvent
import com.valsafen.android.internal.h0.RemoveCueEvent
import com.valsafen.android.internal.h0.UpdateCueEvent
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.cue.isActiveAt
import com.valsafen.android.internal.texttrack2.CueList
import com.valsafen.android.internal.texttrack2.compareCueByStartAndEndTime
import com.valsafen.android.internal.util2.containsExact
import java.util.Date
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Holds all cues and the currently active cues, both in start order. The mode itself lives in the
 * adapter.
 */
open class TextTrackImpl(
    id: String? = null,
    uid: Int = CueUidGenerator.nextTrackUid(),
    label: String? = null,
    language: String? = null,
    kind: String? = null,
    private val inBandMetadataTrackDispatchType: String? = null,
    private var readyState: TextTrackReadyState = TextTrackReadyState.NONE,
    private val type: TextTrackType = TextTrackType.NONE,
    private val source: String? = null,
    private val isForced: Boolean = false,
    private val adapter: Adapter,
): TrackImpl(id, uid, label, language, kind), TextTrack {

    interface Adapter {
        fun getMode(): TextTrackMode
        fun setMode(mode: TextTrackMode)
    }

    override fun getActiveCues(): CueList = this.activeCues

    override fun getCues(): CueList = this.cues

    override fun getInBandMetadataTrackDispatchType(): String? {
        return inBandMetadataTrackDispatchType
    }

    override fun getMode(): TextTrackMode {
        return adapter.getMode()
    }

    override fun getReadyState(): TextTrackReadyState {
        return readyState
    }

    override fun getSource(): String? {
        return source
    }

    override fun getType(): TextTrackType {
        return type
    }

    override fun isForced(): Boolean {
        return isForced
    }

    override fun setMode(mode: TextTrackMode) {
        adapter.setMode(mode)
    }

    fun addCue(cue: TextTrackCueImpl) {
        cue.track = this
        // The cue's track is set even when the list rejects it. A rejected cue raises no AddCue
        // event.
        if (!insertCue(cue)) {
            return
        }

        dispatchEventSync(AddCueEvent(TextTrackEventTypes.ADDCUE, Date(), this, cue))
    }

    fun change() {
        if (getMode() == TextTrackMode.DISABLED) {
            // A disabled track resets the scan position, so the next update rescans from the first
            // cue.
            activeStartIndex = 0
        }

        dispatchEventSync(ChangeEvent(TextTrackEventTypes.CHANGE, Date(), this))
    }

    fun cueChange() {
        dispatchEventSync(CueChangeEvent(TextTrackEventTypes.CUECHANGE, Date(), this))
    }

    fun enterCue(cue: TextTrackCueImpl) {
        activeCues.add(cue)
        dispatchEventSync(EnterCueEvent(TextTrackEventTypes.ENTERCUE, Date(), this, cue))
    }

    fun exitCue(cue: TextTrackCueImpl) {
        activeCues.remove(cue)
        dispatchEventSync(ExitCueEvent(TextTrackEventTypes.EXITCUE, Date(), this, cue))
    }

    internal fun mutateCueTime(cue: TextTrackCueImpl, block: () -> Unit) {
        // The cue must belong to this track. Both check calls fail if the cue is missing or its
        // reinsertion is rejected.
        require(cue.track == this)

        // The cue is taken out of the cue lists while its times change and put back afterwards.
        val removedFromActiveCues = activeCues.remove(cue) >= 0

        check(removeFromCues(cue))
        block()
        check(insertCue(cue))

        if (removedFromActiveCues) {
            activeCues.add(cue)
        }
    }

    fun removeCue(cue: TextTrackCueImpl) {
        // The track is cleared even if the cue was not in the list.
        cue.track = null
        if (!removeFromCues(cue)) {
            // removal from cue list failed
            return
        }
        activeCues.remove(cue)
        dispatchEventSync(RemoveCueEvent(TextTrackEventTypes.REMOVECUE, Date(), this, cue))
    }

    fun removeCuesBefore(time: Double): List<TextTrackCueImpl> {
        val cuesToBeRemoved = mutableListOf<TextTrackCueImpl>()
        val cuesToCheck = this.cues.asList().iterator()

        while (cuesToCheck.hasNext()) {
            val cue = cuesToCheck.next()
            // Collects cues that end at or before the given time and stops at the first cue
            // starting at or after it. For time 10 it removes [2,5], keeps [8,12] and stops at
            // [10,15]. Removal happens after the scan, so the scanned list is not changed during
            // it.
            if (cue.endTime <= time) {
                cuesToBeRemoved.add(cue)
            } else if (time <= cue.startTime) {
                break
            }
        }

        cuesToBeRemoved.forEach { cue ->
            removeCue(cue)
        }
        return cuesToBeRemoved
    }

    /**
     * Returns the earliest time the active set can next change, or INFINITE if none. At 4s, with
     * [2,6] active and the next cue starting at 5s, it returns 5s. This method dispatches no enter
     * or exit events.
     */
    internal fun updateActiveCues(currentTime: Duration, seeked: Boolean): Duration {
        var nextChangeTime: Duration = Duration.INFINITE
        var changed = false
        val currentTimeSecs = currentTime.toDouble(DurationUnit.SECONDS)
        val activeCues = activeCues.textTrackCueList

        // Check active cues which might have been exited
        activeCues.retainAll { cue ->
            if (cue.isActiveAt(currentTimeSecs)) {
                // Cue is still active
                nextChangeTime = minOf(nextChangeTime, cue.endTime.toDuration(DurationUnit.SECONDS))
                true
            } else {
                // Cue was active but has exited
                changed = true
                false
            }
        }

        // Add new active cues which have entered.
        val cuesToCheck = this.cues.asList()
        // After a seek, cues before activeStartIndex may be active again, so the scan starts from
        // zero.
        var i = if (seeked) 0 else activeStartIndex
        while (i < cuesToCheck.size) {
            val cue = cuesToCheck[i]
            val cueStartTime = cue.startTime

            // Cues are sorted by start time. If the current cue's start time is later than the current time,
            // we know that all subsequent cues will also have a start time later than the current time.
            // As such, we can stop the iteration.
            if (cueStartTime.toDuration(DurationUnit.SECONDS) > currentTime) {
                nextChangeTime = minOf(nextChangeTime, cueStartTime.toDuration(DurationUnit.SECONDS))
                break
            }

            if (cue.isActiveAt(currentTimeSecs)) {
                // If the cue is active and not part of the active cue list, then the cue just entered.
                if (!activeCues.containsExact(cue)) {
                    changed = true
                    activeCues.add(cue)
                }

                nextChangeTime = minOf(nextChangeTime, cue.endTime.toDuration(DurationUnit.SECONDS))
            }
            i++
        }

        // Now the index of the first cue starting after currentTime, or the list size. The next
        // call without a seek skips the cues already scanned.
        activeStartIndex = i

        if (changed) {
            // Active cues have been modified, re-sort them by start and end time
            activeCues.sortWith(compareCueByStartAndEndTime)
        }

        return nextChangeTime
    }

    fun updateCue(cue:TextTrackCueImpl) {
        dispatchEventSync(UpdateCueEvent(TextTrackEventTypes.UPDATECUE, Date(), this, cue))
    }

    /**
     * Sets the ready state of the text track.
     */
    fun setReadyState(readyState: TextTrackReadyState) {
        this.readyState = readyState
    }

    /**
     * Method to find a cue by its UID
     */
    internal fun findCueByUid(uid: Long): TextTrackCueImpl? {
        val cueList = this.cues.asList()
        return cueList.firstOrNull { cue -> cue.uid == uid }
    }

    /**
     * Index in cues where the forward scan of updateActiveCues resumes.
     */
    private var activeStartIndex = 0
    private val cues = CueList()
    private val activeCues = CueList()

    internal fun insertCue(cue: TextTrackCueImpl): Boolean {
        val index = cues.add(cue)
        // A negative index means the cue list rejected the cue.
        if (index < 0) return false

        // A cue inserted before the active start index moves that index back to it.
        if (index < activeStartIndex) activeStartIndex = index
        return true
    }

    internal fun removeFromCues(cue: TextTrackCueImpl): Boolean {
        val index = cues.remove(cue)
        if (index < 0) return false

        // Keeps the index on the same cue after an earlier entry is removed.
        if (index < activeStartIndex) activeStartIndex--
        return true
    }
}
