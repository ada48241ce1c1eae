/*
 * Each class wraps one track under an event type the caller picks, takes its time from Date() at
 * construction, and returns that track from getTrack. The list classes choose which class and type
 * to use. Some classes implement more than one event interface, so one instance can stand for both
 * the audio and the video form of an event.
 */
package com.valsafen.android.internal.track

import audiotrack.AudioTrackListEvent
import audiotrackevent.AudioTrackAddEvent
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.player.track.texttrack.TextTrack
import java.util.Date
import texttrack.TextTrackListEvent
import trackevent.TrackAddedEvent
import trackevent.TrackRemovedEvent
import trackevent.VideoTrackRemoveEvent
import videotrack.VideoTrackListEvent
import videotrackevent.VideoTrackAddEvent

// The events the track lists dispatch: a track added, removed, or switched on or off.

internal class TrackAddedEventImpl(type: EventType<*>, private val track: Track) :
    TypedEvent<TrackAddedEvent>(type, Date()), TrackAddedEvent {
    override fun getTrack(): Track = track
}

internal class TrackRemovedEventImpl(type: EventType<*>, private val track: Track) :
    TypedEvent<TrackRemovedEvent>(type, Date()), TrackRemovedEvent {
    override fun getTrack(): Track = track
}

/**
 * One class serves both audio and video lists because it implements both add-event interfaces.
 * Which list sent the event shows only in its type.
 */
internal class MediaTrackAddedEventImpl(type: EventType<*>, private val track: MediaTrack) :
    TypedEvent<TrackAddedEvent>(type, Date()), AudioTrackAddEvent, VideoTrackAddEvent {
    override fun getTrack(): MediaTrack = track
}

/**
 * VideoTrackList removes tracks with this class, while AudioTrackList uses TrackRemovedEventImpl.
 */
internal class MediaTrackRemovedEventImpl(type: EventType<*>, private val track: MediaTrack) :
    TypedEvent<TrackRemovedEvent>(type, Date()), VideoTrackRemoveEvent {
    override fun getTrack(): MediaTrack = track
}

/**
 * Change events carry the switched track; these three classes differ only in the list interface
 * they implement.
 */
internal class TextTrackListChangeEventImpl(type: EventType<*>, private val track: TextTrack) :
    TypedEvent<TextTrackListEvent>(type, Date()), TextTrackListEvent {
    override fun getTrack(): TextTrack = track
}

internal class AudioTrackListChangeEventImpl(type: EventType<*>, private val track: MediaTrack) :
    TypedEvent<AudioTrackListEvent>(type, Date()), AudioTrackListEvent {
    override fun getTrack(): MediaTrack = track
}

internal class VideoTrackListChangeEventImpl(type: EventType<*>, private val track: MediaTrack) :
    TypedEvent<VideoTrackListEvent>(type, Date()), VideoTrackListEvent {
    override fun getTrack(): MediaTrack = track
}
