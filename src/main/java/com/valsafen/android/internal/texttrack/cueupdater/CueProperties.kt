/*
 * Lets the cue-updater code read a cue's start and end time, active state and track as Kotlin
 * properties. Each property just calls the matching accessor, and the track property also writes
 * through setTrack.
 */
package com.valsafen.android.internal.texttrack.cueupdater

import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl

// The cue's accessors read as properties here.

internal val TextTrackCueImpl.startTime: Double get() = getStartTime()

internal val TextTrackCueImpl.endTime: Double get() = getEndTime()

internal val TextTrackCueImpl.isActive: Boolean get() = isActive()

internal var TextTrackCueImpl.track: TextTrackImpl?
    get() = getTrack()
    set(value) = setTrack(value)
