package trackevent

import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.track.tracklist.TrackListEvent
import com.valsafen.android.api.player.track.Track
import com.valsafen.android.internal.track.TypedEvent
import java.util.Date

// The events a track list dispatches about its tracks.

open class TrackAddedEvent(type: EventType<*>, private val track: Track) :
    TypedEvent<TrackAddedEvent>(type, Date()), TrackListEvent<TrackAddedEvent, Track> {
    override fun getTrack(): Track = track
}

open class TrackRemovedEvent(type: EventType<*>, private val track: Track) :
    TypedEvent<TrackRemovedEvent>(type, Date()), TrackListEvent<TrackRemovedEvent, Track> {
    override fun getTrack(): Track = track
}

open class TrackListChangeEvent(type: EventType<*>, private val track: Track) :
    TypedEvent<TrackListChangeEvent>(type, Date()), TrackListEvent<TrackListChangeEvent, Track> {
    override fun getTrack(): Track = track
}
