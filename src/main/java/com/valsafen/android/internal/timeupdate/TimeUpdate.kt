package com.valsafen.android.internal.timeupdate

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * The wall-clock time between two TIMEUPDATE events of a playing player.
 */
val timeUpdateInterval: Duration = 250.milliseconds
