/*
 * Cast event classes: a state change that carries the new PlayerCastState and an error that
 * carries a CastError. Both are TimedEvents whose event type is passed in by the caller instead of
 * fixed here.
 */
package com.valsafen.android.internal.chromecastevent

import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.chromecast.ErrorEvent
import com.valsafen.android.api.event.chromecast.StateChangeEvent
import com.valsafen.android.internal.core.TimedEvent
import java.util.Date

class ChromecastStateChangeEvent(type: EventType<StateChangeEvent>, date: Date, override val state: PlayerCastState) :
    TimedEvent<StateChangeEvent>(type, date), StateChangeEvent

class ChromecastErrorEvent(type: EventType<ErrorEvent>, date: Date, override val error: CastError) :
    TimedEvent<ErrorEvent>(type, date), ErrorEvent
