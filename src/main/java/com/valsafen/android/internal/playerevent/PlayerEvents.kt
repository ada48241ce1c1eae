/*
 * Event classes built on TimedEvent come in two kinds: those extending CurrentTimeEvent also hold
 * a playback position, while the rest hold only their type and date plus their own fields. Some
 * classes fix their event type to a PlayerEventTypes constant and implement the matching public
 * event interface; others take the type from the caller and implement only PlayerEvent. Every
 * field declared here is set in the constructor and cannot be changed afterwards.
 */
package com.valsafen.android.internal.playerevent

import com.valsafen.android.api.error.ContentProtectionException
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.player.EndedEvent
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.LoadedMetadataEvent
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.RateChangeEvent
import com.valsafen.android.api.event.player.SeekedEvent
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.player.SourceChangeEvent
import com.valsafen.android.api.event.player.TimeUpdateEvent
import com.valsafen.android.api.event.player.WaitingEvent
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.core.TimedEvent
import java.util.Date

// The player's events; each carries the time it happened and the current time in seconds where
// the player knows it.

open class CurrentTimeEvent(type: EventType<PlayerEvent>, date: Date, private val currentTime: Double) :
    TimedEvent<PlayerEvent>(type, date), PlayerEvent {
    /**
     * Returns the position given at construction; it does not follow playback after the event is
     * made.
     */
    fun getCurrentTime(): Double = currentTime
}

/**
 * From here to EndedEventImpl the type is fixed, so callers give only the date and the position.
 */
class PlayEventImpl(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.PLAY, date, currentTime), PlayEvent

class PlayingEventImpl(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.PLAYING, date, currentTime), PlayingEvent

class PauseEventImpl(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.PAUSE, date, currentTime), PauseEvent

class SeekingEventImpl(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.SEEKING, date, currentTime), SeekingEvent

class SeekedEventImpl(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.SEEKED, date, currentTime), SeekedEvent

class EndedEventImpl(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.ENDED, date, currentTime), EndedEvent

/** Buffering started: the player waits for data. */
class BufferingStartEvent(date: Date, currentTime: Double) :
    CurrentTimeEvent(PlayerEventTypes.WAITING, date, currentTime), WaitingEvent

/**
 * Unlike the classes above, the type comes from the caller, typed as a LoadedMetadataEvent type.
 */
class LoadedMetadataEventImpl(type: EventType<LoadedMetadataEvent>, date: Date, currentTime: Double) :
    CurrentTimeEvent(type, date, currentTime), LoadedMetadataEvent

/**
 * These four take any PlayerEvent type and add no public interface, so listeners tell them apart
 * only by the type passed in.
 */
class LoadedDataEvent(type: EventType<PlayerEvent>, date: Date, currentTime: Double) :
    CurrentTimeEvent(type, date, currentTime)

class CanPlayEvent(type: EventType<PlayerEvent>, date: Date, currentTime: Double) :
    CurrentTimeEvent(type, date, currentTime)

class CanPlayThroughEvent(type: EventType<PlayerEvent>, date: Date, currentTime: Double) :
    CurrentTimeEvent(type, date, currentTime)

class ProgressEvent(type: EventType<PlayerEvent>, date: Date, currentTime: Double) :
    CurrentTimeEvent(type, date, currentTime)

/**
 * The program date time is passed through as given, null included.
 */
class TimeUpdateEventImpl(date: Date, currentTime: Double, private val currentProgramDateTime: Date?) :
    CurrentTimeEvent(PlayerEventTypes.TIMEUPDATE, date, currentTime), TimeUpdateEvent {
    override fun getCurrentProgramDateTime(): Date? = currentProgramDateTime
}

class RateChangeEventImpl(date: Date, currentTime: Double, private val playbackRate: Double) :
    CurrentTimeEvent(PlayerEventTypes.RATECHANGE, date, currentTime), RateChangeEvent {
    override fun getPlaybackRate(): Double = playbackRate
}

/**
 * These three fix their type but expose their extra value as a Kotlin property rather than through
 * a public event interface.
 */
class VolumeChangeEvent(date: Date, currentTime: Double, val volume: Double) :
    CurrentTimeEvent(PlayerEventTypes.VOLUMECHANGE, date, currentTime)

class ReadyStateChangeEvent(date: Date, currentTime: Double, val readyState: ReadyState) :
    CurrentTimeEvent(PlayerEventTypes.READYSTATECHANGE, date, currentTime)

class ResizeEvent(date: Date, currentTime: Double, val width: Int, val height: Int) :
    CurrentTimeEvent(PlayerEventTypes.RESIZE, date, currentTime)

/**
 * Takes its type from the caller and holds the init data as a String, not as bytes.
 */
class MediaEncryptedEvent(
    type: EventType<PlayerEvent>, date: Date, currentTime: Double, val initDataType: String, val initData: String
) : CurrentTimeEvent(type, date, currentTime)

/**
 * Extends TimedEvent directly, so it holds the new duration but no current time.
 */
class DurationChangeEvent(type: EventType<PlayerEvent>, date: Date, val duration: Double) :
    TimedEvent<PlayerEvent>(type, date), PlayerEvent

/**
 * Holds nothing but its type and date.
 */
class LoadStartEvent(type: EventType<PlayerEvent>, date: Date) : TimedEvent<PlayerEvent>(type, date), PlayerEvent

class NoSupportedRepresentationFoundEvent(type: EventType<PlayerEvent>, date: Date) :
    TimedEvent<PlayerEvent>(type, date), PlayerEvent

/**
 * Reports the missing segment by time, message and mediaPlaylistId, with no current time.
 */
class SegmentNotFoundEvent(
    type: EventType<PlayerEvent>, date: Date, val time: Double, val message: String, val mediaPlaylistId: Int
) : TimedEvent<PlayerEvent>(type, date), PlayerEvent

/**
 * A null source is kept as null, so listeners must handle it.
 */
class SourceChangeEventImpl(date: Date, private val source: SourceDescription?) :
    TimedEvent<PlayerEvent>(PlayerEventTypes.SOURCECHANGE, date), SourceChangeEvent {
    override fun getSource(): SourceDescription? = source
}

/**
 * The only error event here that implements ErrorEvent; its type is always ERROR.
 */
class PlayerErrorEvent(date: Date, private val error: ValsaFenException) :
    TimedEvent<PlayerEvent>(PlayerEventTypes.ERROR, date), ErrorEvent {
    override fun getErrorObject(): ValsaFenException = error
}

/**
 * Takes its type from the caller and implements only PlayerEvent, so it is not an ErrorEvent
 * although it carries an exception.
 */
class ContentProtectionErrorEvent(type: EventType<PlayerEvent>, date: Date, val error: ContentProtectionException) :
    TimedEvent<PlayerEvent>(type, date), PlayerEvent

/**
 * The success counterpart, holding only a message.
 */
class ContentProtectionSuccessEvent(type: EventType<PlayerEvent>, date: Date, val message: String) :
    TimedEvent<PlayerEvent>(type, date), PlayerEvent
