/*
 * Models a date-range cue whose dates, durations, SCTE-35 payloads and custom attributes sit
 * beside the base cue's times, with an empty JSONObject as content. sameCueAs adds every
 * date-range field to the base comparison. update writes changed dates and durations before
 * passing the times to the base update, which raises UPDATE. CustomAttributesImpl wraps a map and
 * converts values on read, throwing ClassCastException when a value does not fit the requested
 * type.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.player.track.texttrack.cue.DateRangeCue
import org.json.JSONObject
import java.util.Date

/**
 * Represents a date range
 */
open class DateRangeCueImpl(
    id: String,
    uid: Long,
    startTime: Double,
    endTime: Double,
    override val attributeClass: String?,
    override var startDate: Date,
    override var endDate: Date?,
    override var duration: Double?,
    override var plannedDuration: Double?,
    override val isEndOnNext: Boolean,
    override val scte35Cmd: ByteArray?,
    override val scte35Out: ByteArray?,
    override val scte35In: ByteArray?,
    override val customAttributes: DateRangeCue.CustomAttributes,
) : TextTrackCueImpl(id, uid, startTime, endTime, JSONObject()), DateRangeCue {
    override fun sameCueAs(other: TextTrackCueImpl): Boolean {
        // The type check comes first, so the base comparison of id, initial times and content is
        // only reached for another date-range cue.
        if (other !is DateRangeCueImpl) {
            return false
        }
        if (!super.sameCueAs(other)) {
            return false
        }
        if (this.attributeClass != other.attributeClass) {
            return false
        }
        if (this.startDate != other.startDate) {
            return false
        }
        if (this.endDate != other.endDate) {
            return false
        }
        if (this.duration != other.duration) {
            return false
        }
        if (this.plannedDuration != other.plannedDuration) {
            return false
        }
        if (this.isEndOnNext != other.isEndOnNext) {
            return false
        }
        // contentEquals compares the bytes, and two null payloads count as equal.
        if (!this.scte35Cmd.contentEquals(other.scte35Cmd)) {
            return false
        }
        if (!this.scte35Out.contentEquals(other.scte35Out)) {
            return false
        }
        if (!this.scte35In.contentEquals(other.scte35In)) {
            return false
        }
        if (this.customAttributes != other.customAttributes) {
            return false
        }
        return true
    }

    /**
     * Parameters default to current values. For example, update(duration = 30.0) on a cue with a
     * null duration stores 30.0 and then calls the base update with unchanged times, which skips
     * moving them but still dispatches UPDATE.
     */
    fun update(
        newStartTime: Double = this.start,
        newEndTime: Double = this.end,
        startDate: Date = this.startDate,
        endDate: Date? = this.endDate,
        duration: Double? = this.duration,
        plannedDuration: Double? = this.plannedDuration
    ) {
        var doUpdate = this.start != newStartTime || this.end != newEndTime

        if (this.startDate != startDate) {
            this.startDate = startDate
            doUpdate = true
        }

        if (this.endDate != endDate) {
            this.endDate = endDate
            doUpdate = true
        }

        if (this.duration != duration) {
            this.duration = duration
            doUpdate = true
        }

        if (this.plannedDuration != plannedDuration) {
            this.plannedDuration = plannedDuration
            doUpdate = true
        }

        // Fields are written before this call so UPDATE listeners read the new values; when
        // nothing differs, no event is raised at all.
        if (doUpdate) {
            super.update(newStartTime, newEndTime)
        }
    }

    class CustomAttributesImpl(
        private val data: Map<String, Any>
    ) : DateRangeCue.CustomAttributes {
        /**
         * Returns a new copy, so edits to it do not reach the wrapped map.
         */
        override fun asMap(): MutableMap<String, Any> = data.toMutableMap()

        override fun getBytes(key: String): ByteArray? {
            // A missing key or a null value gives null, and a ByteArray is returned as the same
            // instance.
            val value = data[key] ?: return null
            if (value is ByteArray) {
                return value
            }
            if (value is Array<*>) {
                return try {
                    // Each element must be a Byte, so arrayOf<Byte>(1, 2) gives bytes 1, 2, while
                    // an Int element fails and is rethrown naming the key.
                    value.map { it as Byte }.toByteArray()
                } catch (e: ClassCastException) {
                    throw Companion.newCastException(key, "bytes")
                }
            }
            if (value is String) {
                return value.toByteArray(Charsets.UTF_8)
            }
            throw Companion.newCastException(key, "bytes")
        }

        override fun getDouble(key: String): Double? {
            val value = data[key] ?: return null
            // Any Number widens, so Int 3 gives 3.0; a String is parsed, so "2.5" gives 2.5 and
            // "abc" throws.
            return when (value) {
                is Double -> value
                is Number -> value.toDouble()
                is String -> {
                    try {
                        value.toDouble()
                    } catch (e: NumberFormatException) {
                        throw Companion.newCastException(key, "double")
                    }
                }
                else -> throw Companion.newCastException(key, "double")
            }
        }

        override fun getString(key: String): String? {
            // Any value becomes text via toString; only a missing key gives null.
            return data[key]?.toString()
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CustomAttributesImpl) return false

            return data == other.data
        }

        override fun hashCode(): Int {
            return data.hashCode()
        }

        companion object {
            fun newCastException(key: String, requestedType: String): ClassCastException
                = ClassCastException("Failed to get custom attribute for key $key as $requestedType")
        }
    }
}
