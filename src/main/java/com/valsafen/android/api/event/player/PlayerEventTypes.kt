/*
 * Lists, as constants, each player event a listener can subscribe to, pairing a lowercase name
 * with the event interface delivered for it. Most names match the HTML media element's events,
 * such as loadstart, canplay and timeupdate. The type argument fixes what a listener receives: a
 * specific interface carries data such as the current time, while constants typed as plain
 * PlayerEvent carry no further getters.
 */
package com.valsafen.android.api.event.player

import com.valsafen.android.api.event.EventType

/**
 * The types of the player's events.
 */
object PlayerEventTypes {
    @JvmField val SOURCECHANGE = EventType<SourceChangeEvent>("sourcechange")
    /**
     * Typed as plain PlayerEvent, so listeners of this and the other constants typed that way
     * learn only that the event happened.
     */
    @JvmField val LOADSTART = EventType<PlayerEvent>("loadstart")
    @JvmField val LOADEDMETADATA = EventType<LoadedMetadataEvent>("loadedmetadata")
    @JvmField val LOADEDDATA = EventType<PlayerEvent>("loadeddata")
    @JvmField val CANPLAY = EventType<PlayerEvent>("canplay")
    @JvmField val CANPLAYTHROUGH = EventType<PlayerEvent>("canplaythrough")
    @JvmField val READYSTATECHANGE = EventType<PlayerEvent>("readystatechange")
    @JvmField val DURATIONCHANGE = EventType<PlayerEvent>("durationchange")
    @JvmField val PROGRESS = EventType<PlayerEvent>("progress")
    @JvmField val PLAY = EventType<PlayEvent>("play")
    @JvmField val PLAYING = EventType<PlayingEvent>("playing")
    @JvmField val PAUSE = EventType<PauseEvent>("pause")
    @JvmField val WAITING = EventType<WaitingEvent>("waiting")
    @JvmField val SEEKING = EventType<SeekingEvent>("seeking")
    @JvmField val SEEKED = EventType<SeekedEvent>("seeked")
    @JvmField val TIMEUPDATE = EventType<TimeUpdateEvent>("timeupdate")
    /**
     * Carries both the current time and the new playback rate, unlike the other time-carrying
     * events.
     */
    @JvmField val RATECHANGE = EventType<RateChangeEvent>("ratechange")
    @JvmField val VOLUMECHANGE = EventType<PlayerEvent>("volumechange")
    @JvmField val RESIZE = EventType<PlayerEvent>("resize")
    @JvmField val ENDED = EventType<EndedEvent>("ended")
    @JvmField val ERROR = EventType<ErrorEvent>("error")
    @JvmField val ENCRYPTED = EventType<PlayerEvent>("encrypted")
    @JvmField val CONTENTPROTECTIONERROR = EventType<PlayerEvent>("contentprotectionerror")
    @JvmField val CONTENTPROTECTIONSUCCESS = EventType<PlayerEvent>("contentprotectionsuccess")
    @JvmField val SEGMENTNOTFOUND = EventType<PlayerEvent>("segmentnotfound")
    @JvmField val NOSUPPORTEDREPRESENTATIONFOUND = EventType<PlayerEvent>("nosupportedrepresentationfound")
}
