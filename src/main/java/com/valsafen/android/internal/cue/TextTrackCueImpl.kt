/*
 * Holds the state shared by text track cues: identity, start and end times, optional JSON content,
 * a weak link to the owning track and an active flag. It dispatches UPDATE, ENTER and EXIT events
 * to listeners synchronously. Equality and hashing use the id, the times given at construction and
 * the content, so later time changes leave them unchanged. Time setters go through update, which
 * routes the change through the track when one is attached and then raises UPDATE.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEventTypes
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue
import com.valsafen.android.internal.uid.CueUidGenerator
import com.valsafen.android.internal.cueevent.EnterCueEvent
import com.valsafen.android.internal.cueevent.ExitCueEvent
import com.valsafen.android.internal.cueevent.CueUpdateEvent
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.eventdispatcher.EventDispatcher
import com.valsafen.android.internal.util2.JsonUtil
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.util.Date

open class TextTrackCueImpl(
    override val id: String,
    override val uid: Long = CueUidGenerator.nextCueUid(),
    startTime: Double,
    endTime: Double,
    override val content: JSONObject?
) : EventDispatcher<TextTrackCueEvent<*>>(), TextTrackCue {
    /**
     * Weak, so the cue does not keep its track alive; getTrack returns null once this is unset or
     * the track is collected.
     */
    private var trackRef: WeakReference<TextTrackImpl>? = null

    private var active = false

    protected var start = startTime
    protected var end = endTime

    private val initialStartTime = startTime
    private val initialEndTime = endTime
    /**
     * Computed once on first use without locking, with 0 for null content.
     */
    private val contentHashCodeLazy =
        lazy(LazyThreadSafetyMode.NONE) { content?.let { JsonUtil.deepHashCode(it) } ?: 0 }

    // A cue without content never matches another instance.
    open fun sameCueAs(other: TextTrackCueImpl): Boolean {
        return this.id == other.id &&
                this.initialStartTime == other.initialStartTime &&
                this.initialEndTime == other.initialEndTime &&
                (this.content?.let { JsonUtil.deepEquals(it, other.content) } ?: false)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        return other is TextTrackCueImpl &&
                this.sameCueAs(other)
    }

    /**
     * Uses the same fields as sameCueAs with the usual 31 multiplier, so equal cues hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + initialStartTime.hashCode()
        result = 31 * result + initialEndTime.hashCode()
        result = 31 * result + this.getContentHashCode()
        return result
    }

    fun getContentHashCode(): Int {
        return contentHashCodeLazy.value
    }

    fun getTrack(): TextTrackImpl? {
        return trackRef?.get()
    }

    internal fun setTrack(impl: TextTrackImpl?) {
        trackRef = impl?.let { WeakReference(it) }
    }

    fun isActive(): Boolean {
        return active
    }

    override fun getStartTime(): Double {
        return start
    }

    override fun setStartTime(startTime: Double) {
        // An equal time returns early, so no UPDATE event is raised for a set that changes
        // nothing.
        if (this.start == startTime) {
            return
        }
        this.update(startTime, this.end)
    }

    override fun getEndTime(): Double {
        return end
    }

    override fun setEndTime(endTime: Double) {
        if (this.end == endTime) {
            return
        }
        this.update(this.start, endTime)
    }

    /**
     * Times change only when they differ, but UPDATE is dispatched on every call, so update() with
     * no arguments just raises the event.
     */
    fun update(newStartTime: Double = this.start, newEndTime: Double = this.end) {
        if (newStartTime != this.start || newEndTime != this.end) {
            applyTimes(newStartTime, newEndTime)
        }

        dispatchEventSync(CueUpdateEvent(TextTrackCueEventTypes.UPDATE, Date(), this))
    }

    open fun applyTimes(startTime: Double, endTime: Double) {
        val track = this.getTrack()
        if (track == null) {
            this.start = startTime
            this.end = endTime
        } else {
            // When a track is attached, the assignment runs inside the track's mutateCueTime so
            // the track wraps the time change.
            track.mutateCueTime(this) {
                this.start = startTime
                this.end = endTime
            }
        }
    }

    /**
     * Marks the cue as active and dispatches an enter event.
     */
    fun enter() {
        // The flag is set before dispatch so listeners already see the new state.
        active = true
        dispatchEventSync(EnterCueEvent(TextTrackCueEventTypes.ENTER, Date(), this))
    }

    /**
     * Marks the cue as inactive and dispatches an exit event.
     */
    fun exit() {
        active = false
        dispatchEventSync(ExitCueEvent(TextTrackCueEventTypes.EXIT, Date(), this))
    }
}
