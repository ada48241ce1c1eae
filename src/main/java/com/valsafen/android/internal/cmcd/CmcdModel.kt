package com.valsafen.android.internal.cmcd

import com.valsafen.android.internal.player.ContentPlayer

/** CMCD player states (key "sta"). */
internal enum class CmcdStateType(val value: String) {
    STARTING("s"), SEEKING("k"), ENDED("e"), PAUSED("a"), PLAYING("p"), REBUFFERING("r"), QUIT("q")
}

/** CMCD object types (key "ot"). */
internal enum class CmcdObjectType(val value: String) {
    MANIFEST("m"), VIDEO_ONLY("v"), AUDIO_ONLY("a"), OTHER("o")
}

internal enum class StreamingFormat(val value: String) { HESP("hesp") }

internal enum class StreamType(val value: String) { LIVE("l") }

internal enum class CmcdHeaderKeys(val key: String) {
    REQUEST("CMCD-Request"), OBJECT("CMCD-Object"), STATUS("CMCD-Status"), SESSION("CMCD-Session"),
    STATES("CMCD-States")
}

/** The CMCD keys; the custom ones carry a hyphenated prefix as CMCD asks. */
internal enum class CmcdKeys(val key: String) {
    BUFFER_LENGTH("bl"), TARGET_BUFFER_LENGTH("tbl"), LATENCY("ltc"), MEASURED_THROUGHPUT("mtp"),
    STATE_TYPE("sta"), STARTUP("su"), THEO_SEQUENCE_NUMBER("theo-sn"), ENCODED_BITRATE("br"),
    OBJECT_TYPE("ot"), TOP_BITRATE("tb"), LOWEST_BITRATE("lb"), THEO_CLIENT_WIDTH("theo-cw"),
    THEO_CLIENT_HEIGHT("theo-ch"), STREAMING_FORMAT("sf"), SESSION_ID("sid"), STREAM_TYPE("st"),
    VERSION("v"), THEO_EXTERNAL_ID("theo-eid"), THEO_CHANNEL_NAME("theo-cn"), THEO_VERSION("theo-v"),
    THEO_PLATFORM("theo-p"), THEO_USER_ID("theo-uid")
}

internal object CmcdSerializer {
    /** Keys whose values are CMCD tokens, written without quotes. */
    private val TOKEN_KEYS = setOf(CmcdKeys.OBJECT_TYPE.key, CmcdKeys.STATE_TYPE.key, CmcdKeys.STREAMING_FORMAT.key, CmcdKeys.STREAM_TYPE.key)

    /**
     * Writes the entries as a CMCD header value, sorted by key: nulls and false are left out, true
     * is the bare key, strings are quoted.
     */
    fun serializeNonNullHeaderValues(values: Map<String, Any?>): String =
        values.toSortedMap().mapNotNull { (key, value) ->
            when {
                value == null || value == false -> null
                value == true -> key
                value is String && key !in TOKEN_KEYS -> "$key=\"${value.replace("\\", "\\\\").replace("\"", "\\\"")}\""
                else -> "$key=$value"
            }
        }.joinToString(",")
}

/** Rounded to the nearest hundred, as CMCD asks for buffer and bitrate figures. */
internal fun hectoRound(value: Double): Int = Math.round(value / 100).toInt() * 100

/** The media buffered ahead of the playhead, in milliseconds. */
internal fun calculateRemainingBuffer(player: ContentPlayer): Double {
    val buffered = player.buffered
    val time = player.currentTime
    for (i in 0 until buffered.length) {
        if (time >= buffered.getStart(i) && time <= buffered.getEnd(i)) {
            return (buffered.getEnd(i) - time) * 1000
        }
    }
    return 0.0
}
