/*
 * Wraps an ID3 frame as a text track cue, taking a fresh uid from CueUidGenerator unless one is
 * passed.
 */
package com.valsafen.android.internal.cue

import com.valsafen.android.api.player.track.texttrack.id3.ID3Cue
import com.valsafen.android.api.player.track.texttrack.id3.ID3Frame
import com.valsafen.android.internal.uid.CueUidGenerator
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import org.json.JSONObject

/**
 * Content holds the id, both times and the frame serialized to JSON, so base equality and hashing
 * also cover the frame.
 */
internal class ID3CueImpl(
    id: String,
    uid: Long = CueUidGenerator.nextCueUid(),
    startTime: Double,
    endTime: Double,
    override val frame: ID3Frame
) : TextTrackCueImpl(
    id,
    uid,
    startTime,
    endTime,
    JSONObject(mapOf(
        "id" to id,
        "startTime" to startTime,
        "endTime" to endTime,
        "content" to JSONObject(ValsaFenSerializer.toJson(frame))
    ))
), ID3Cue
