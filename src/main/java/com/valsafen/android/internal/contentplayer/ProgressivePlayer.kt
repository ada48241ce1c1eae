/*
 * Plays one progressive media source through Android's MediaPlayer, acting as every MediaPlayer
 * listener, so the prepare, seek, buffering, completion, error and video-size callbacks drive its
 * state flags and the player events it dispatches. setSource asks persistent storage for a stored
 * path for the first typed source, and SourcePathCallback then calls loadSource. loadSource either
 * feeds MP3 over HTTP(S) through a ProgressiveMediaDataSource or hands the URI straight to
 * MediaPlayer, and both paths end in prepareAsync. Volume, mute, rate, scaling mode and a
 * requested position are kept in fields while unprepared and pushed in onPrepared, which then
 * seeks to the stored position so onSeekComplete can start playback. While the timer runs, it
 * compares the live position with currentTimeMs to emit playing and timeupdate events. resetPlayer
 * releases the MediaPlayer and can create a fresh one.
 */
package com.valsafen.android.internal.contentplayer

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Surface
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.BufferedSegments
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.abr.AbrSettings
import com.valsafen.android.internal.buffer.BufferedSegmentsValue
import com.valsafen.android.internal.playerevent.BufferingStartEvent
import com.valsafen.android.internal.playerevent.DurationChangeEvent
import com.valsafen.android.internal.playerevent.EndedEventImpl
import com.valsafen.android.internal.playerevent.PlayerErrorEvent
import com.valsafen.android.internal.playerevent.PauseEventImpl
import com.valsafen.android.internal.playerevent.PlayEventImpl
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import com.valsafen.android.internal.playerevent.ProgressEvent
import com.valsafen.android.internal.playerevent.ResizeEvent
import com.valsafen.android.internal.playerevent.SeekedEventImpl
import com.valsafen.android.internal.playerevent.SeekingEventImpl
import com.valsafen.android.internal.playerevent.SourceChangeEventImpl
import com.valsafen.android.internal.playerevent.TimeUpdateEventImpl
import com.valsafen.android.internal.playerevent.VolumeChangeEvent
import com.valsafen.android.internal.hesp.HespApiImpl
import com.valsafen.android.internal.latency.LatencyManagerImpl
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.mediatrackadapter.AudioTrackAdapter
import com.valsafen.android.internal.mediatrackadapter.VideoTrackAdapter
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.ContentPlayerFactory
import com.valsafen.android.internal.player.progressive.ProgressiveMediaDataSource
import com.valsafen.android.internal.player.progressive.mediatrack.MediaPlayerProxy
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.surface.RenderingTargetManager
import com.valsafen.android.internal.texttrack.PlayerTextTrackAdapter
import com.valsafen.android.internal.texttrack.SideloadedTextTrackAdapter
import com.valsafen.android.internal.timerange.TimeRange
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.util.ResultCallback
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.android.internal.util2.SourceTypes
import com.valsafen.android.internal.util2.TheoLogger
import com.valsafen.android.internal.util2.TimeConverter
import java.io.IOException
import java.util.Date
import java.util.Timer
import java.util.TimerTask

internal class ProgressivePlayer(context: Context, private val network: NetworkClient, private val lifecycleManager: LifecycleManager, private val viewsHolder: RenderingTargetManager) : AbstractContentPlayer(), MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener, LifeCycleListener, MediaPlayerProxy {
    /**
     * Set by seekToMs only when prepared and not live, and cleared by onSeekComplete and
     * resetPlayer; while true, position, buffered and played queries use stored values, and play
     * and pause leave MediaPlayer alone.
     */
    private var isSeeking: Boolean = false
    override fun isSeeking(): Boolean = isSeeking
    /**
     * Derived from the requested state in isPlaying, not from MediaPlayer, so a fresh or
     * still-preparing player reports paused until play is called.
     */
    override fun isPaused(): Boolean = !isPlaying

    /**
     * Message chosen by onError; cleared only by resetPlayer.
     */
    private var error: String? = null
    override fun getError(): String? = error

    private var isDestroyed: Boolean = false
    private val context: Context
    private var isEnded: Boolean = false
    override fun isEnded(): Boolean = isEnded
    /**
     * Last known position in milliseconds. While unprepared or seeking it is the position to
     * apply, and onPrepared seeks to it.
     */
    private var currentTimeMs: Int = 0
    /**
     * Last percentage from onBufferingUpdate, 0 to 100; getBuffered scales the duration by it.
     */
    private var bufferPercentage: Int = 0
    /**
     * Raised by onTPVActivityPause and consumed by the next new non-null surface in setSurface.
     */
    private var needsToHandleMoveToBackground: Boolean = false
    /**
     * Arms a single playing event: the progress timer emits it on the first tick that sees the
     * position move, then clears it.
     */
    private var sendPlayingEvent: Boolean = true
    private var timer: Timer? = null
    private var dataSource: ProgressiveMediaDataSource? = null
    private var videoScalingMode: Int = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Requested playing state, set by play and pause and cleared by onCompletion and resetPlayer;
     * MediaPlayer only catches up once it is prepared and no seek is pending.
     */
    private var isPlaying: Boolean = false
    private var volumeLevel: Float = 1f
    /**
     * True from onPrepared until onError or resetPlayer; guards the calls that MediaPlayer only
     * accepts once prepared.
     */
    private var isPrepared: Boolean = false
    /**
     * Whether the previous timer tick saw the position move; a false-to-true change is what can
     * trigger the playing event.
     */
    private var isProgressing: Boolean = false
    /**
     * Adapters for the current source's side-loaded text tracks; emptied by reset and destroyed by
     * destroy and reset.
     */
    private val textTrackAdapters: MutableList<SideloadedTextTrackAdapter> = mutableListOf()

    init {
        // Only the application context is kept; it is handed to ProgressiveMediaDataSource and to
        // setDataSource.
        this.context = context.applicationContext
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "Creating Progressive player.")
        }
        // A MediaPlayer exists from construction on, so setters can reach it before any source is
        // set.
        createMediaPlayer()
        lifecycleManager.addListener(this)
    }

    private var muted: Boolean = false
    override fun isMuted(): Boolean = muted
    override fun setMuted(muted: Boolean) {
            this.muted = muted
            // The flag is stored even without a player; applyPlayerSettings reapplies it after the
            // next prepare, and unmuting restores the stored volumeLevel.
            val mediaPlayer = this.mediaPlayer ?: return
            if (muted) {
                mediaPlayer.setVolume(0f, 0f)
            } else {
                mediaPlayer.setVolume(volumeLevel, volumeLevel)
            }
        }
    private var preload: PreloadType = PreloadType.NONE
    override fun getPreload(): PreloadType = preload
    override fun setPreload(preload: PreloadType) {
        this.preload = preload
    }

    override fun getVolume(): Double = volumeLevel.toDouble()
    override fun setVolume(value: Double) {
            volumeLevel = value.toFloat()
            // Before prepare the level is only stored; applyPlayerSettings pushes it to
            // MediaPlayer in onPrepared. A muted player stays silent.
            if (isPrepared && !muted) {
                mediaPlayer!!.setVolume(volumeLevel, volumeLevel)
            }
            // Dispatched with the requested value even before prepare, when MediaPlayer has not
            // received it yet.
            dispatchEvent(VolumeChangeEvent(Date(), currentTime, value))
        }

    private var playbackRate = 1.0
    override fun getPlaybackRate(): Double = playbackRate
    override fun setPlaybackRate(rate: Double) {
            // Stored first so applyPlayerSettings can reuse it after prepare; exceptions from the
            // platform, such as a rejected speed, are swallowed and the stored rate stays.
            playbackRate = rate
            if (!isPrepared) {
                return
            }
            try {
                val mediaPlayer = this.mediaPlayer ?: return
                mediaPlayer.setPlaybackParams(PlaybackParams().setSpeed(rate.toFloat()))
                // Start or pause is reapplied so MediaPlayer ends in the state isPlaying asks for,
                // whatever setPlaybackParams did to it.
                if (isPlaying) {
                    mediaPlayer.start()
                } else {
                    mediaPlayer.pause()
                }
            } catch (e: Exception) {
                // ignore
            }
        }

    override fun getVideoWidth(): Int {
            val mediaPlayer = this.mediaPlayer
            // 0 until prepared, because the size is only known from the prepared stream.
            return if (mediaPlayer != null && isPrepared) mediaPlayer.videoWidth else 0
        }

    override fun getVideoHeight(): Int {
            val mediaPlayer = this.mediaPlayer
            return if (mediaPlayer != null && isPrepared) mediaPlayer.videoHeight else 0
        }

    override fun getCurrentProgramDateTime(): Date? = null
    override fun setCurrentProgramDateTime(value: Date?) {}

    private var source: SourceDescription? = null
    override fun getSource(): SourceDescription? = source
    private val abr: Abr = AbrSettings()
    override fun getAbr(): Abr = abr
    private val hespApi: HespApi = HespApiImpl()
    override fun getHespApi(): HespApi = hespApi
    private val latencyManager: LatencyManager = LatencyManagerImpl()
    override fun getLatencyManager(): LatencyManager = latencyManager

    /**
     * Text track adapters are destroyed and the lifecycle listener removed on every call, but the
     * isDestroyed guard releases the MediaPlayer only once, and no new one is created.
     */
    override fun destroy(callback: ResultCallback<Void>?) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "destroy")
        }
        textTrackAdapters.forEach { adapter -> adapter.destroy() }
        lifecycleManager.removeListener(this)
        if (!isDestroyed) {
            resetPlayer(false, null)
            isDestroyed = true
        }
        isMuted = false
        volumeLevel = 1f
        super.destroy(callback)
    }

    /**
     * Also clears isProgressing, so the next timer's first moving tick counts as a resume and can
     * emit playing.
     */
    fun stopProgressTimer() {
        timer?.cancel()
        timer = null
        isProgressing = false
    }

    /**
     * While unprepared or seeking, the stored value is returned, because the player's own position
     * is not meaningful then. A reading of 0 does not overwrite it: with 5000 stored and the
     * player reporting 0, the result is 5000. An IllegalStateException also falls back to the
     * stored value.
     */
    val currentPositionMs: Int
        get() {
            if (!isPrepared || isSeeking) {
                return currentTimeMs
            }
            return try {
                val position = mediaPlayer!!.getCurrentPosition()
                if (position != 0) {
                    currentTimeMs = position
                }
                currentTimeMs
            } catch (e: IllegalStateException) {
                currentTimeMs
            }
        }

    /**
     * Called from onPrepared to push the volume or mute and the scaling mode stored while
     * unprepared; the rate is only pushed here when playback has been requested.
     */
    fun applyPlayerSettings() {
        val mediaPlayer = this.mediaPlayer ?: return
        if (isPlaying) {
            try {
                mediaPlayer.setPlaybackParams(PlaybackParams().setSpeed(playbackRate.toFloat()))
            } catch (e: Exception) {
                // ignore
            }
        }
        if (isMuted) {
            mediaPlayer.setVolume(0f, 0f)
        } else {
            mediaPlayer.setVolume(volumeLevel, volumeLevel)
        }
        mediaPlayer.setVideoScalingMode(videoScalingMode)
    }

    /**
     * One range from 0 to percentage × duration: 40 % of a 120 s stream gives [0, 48]. The result
     * is empty when unprepared, while seeking, or at 0 %.
     */
    override fun getBuffered(): TimeRanges {
            val ranges = mutableListOf<TimeRange>()
            if (isPrepared && !isSeeking) {
                val percentage = bufferPercentage.toDouble() / 100.0
                val start = 0.0
                val end = percentage * duration
                if (end > start) {
                    ranges.add(TimeRange(start, end))
                }
            }
            return TimeRangesImpl(ranges.toList())
        }

    override fun getCurrentTime(): Double {
            return currentPositionMs / 1000.0
        }
    /**
     * Cues are cleared and seeking is dispatched before the seek starts. The value is truncated to
     * milliseconds (12.3456 s becomes 12345 ms); if the player is unprepared, the position is only
     * stored and onPrepared applies it.
     */
    override fun setCurrentTime(value: Double) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_ContentPlayer", "setCurrentTime: $value")
            }
            clearTextTrackCues()
            isEnded = false
            dispatchEvent(SeekingEventImpl(Date(), value))
            currentTimeMs = (value * 1000.0).toInt()
            seekToMs(currentTimeMs)
        }

    /**
     * 0 before prepare; otherwise the MediaPlayer duration in milliseconds converted to seconds.
     */
    override fun getDuration(): Double {
            return if (isPrepared) {
                TimeConverter.msToSeconds(mediaPlayer!!.duration.toLong())
            } else 0.0
        }
    /**
     * A new view on each call; its frame counts read the current MediaPlayer when accessed.
     */
    override fun getMetrics(): Metrics {
            return ProgressivePlayerMetrics()
        }

    /**
     * One range from 0 to the current time, so parts that were skipped by seeking still count as
     * played; empty while unprepared or seeking.
     */
    override fun getPlayed(): TimeRanges {
            val ranges = mutableListOf<TimeRange>()
            if (isPrepared && !isSeeking) {
                val start = 0.0
                val end = currentTime
                ranges.add(TimeRange(start, end, hasStart = true, hasEnd = true))
            }
            return TimeRangesImpl(ranges.toList())
        }

    /**
     * Always one range from 0 to duration, which is [0, 0] before prepare.
     */
    override fun getSeekable(): TimeRanges {
            val ranges = mutableListOf<TimeRange>()
            val start = 0.0
            val end = duration
            ranges.add(TimeRange(start, end, hasStart = true, hasEnd = true))
            return TimeRangesImpl(ranges.toList())
        }

    /**
     * Runs from onPrepared. Each adapter keeps the MediaPlayer track index i, so selectTrack and
     * getSelectedTrack can address it; timed text, subtitle and metadata tracks all become text
     * tracks, and other types are skipped.
     */
    fun loadTrackInfo() {
        val mediaPlayer = this.mediaPlayer ?: return
        val trackInfos = mediaPlayer.trackInfo
        if (trackInfos == null || trackInfos.isEmpty()) {
            return
        }
        val length = trackInfos.size
        for (i in 0 until length) {
            val trackInfo = trackInfos[i]
            when (trackInfo.trackType) {
                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                    val videoTrack = VideoTrackAdapter(this, i, trackInfo).videoTrack
                    videoTracks.addTrack(videoTrack)
                }
                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                    val audioTrack = AudioTrackAdapter(this, i, trackInfo).audioTrack
                    audioTracks.addTrack(audioTrack)
                }
                MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_METADATA -> {
                    val textTrack = PlayerTextTrackAdapter(mediaPlayer, i, trackInfo).textTrack
                    textTracks.addTrack(textTrack)
                }
            }
        }
    }

    /**
     * Returns -1 when there is no player or the platform call throws; the failure is only logged.
     */
    override fun getSelectedTrack(trackIndex: Int): Int {
        val mediaPlayer = this.mediaPlayer ?: return -1
        return try {
            mediaPlayer.getSelectedTrack(trackIndex)
        } catch (e: Exception) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.w("THEO_ContentPlayer", "Failed to query selected track: " + e.message)
            }
            -1
        }
    }

    /**
     * A failed selection is logged and otherwise ignored, so the previous track stays selected.
     */
    override fun selectTrack(trackIndex: Int) {
        val mediaPlayer = this.mediaPlayer ?: return
        try {
            mediaPlayer.selectTrack(trackIndex)
        } catch (e: Exception) {
            if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.w("THEO_ContentPlayer", "Failed to select track: " + e.message)
            }
        }
    }

    /**
     * Every callback of the new instance is routed to this object; isPrepared is cleared and
     * sendPlayingEvent armed, so the first progress on the new player emits playing.
     */
    fun createMediaPlayer() {
        isPrepared = false
        sendPlayingEvent = true
        val mediaPlayer = MediaPlayer()
        mediaPlayer.setOnSeekCompleteListener(this)
        mediaPlayer.setOnBufferingUpdateListener(this)
        mediaPlayer.setOnVideoSizeChangedListener(this)
        mediaPlayer.setOnCompletionListener(this)
        mediaPlayer.setOnErrorListener(this)
        mediaPlayer.setOnPreparedListener(this)
        mediaPlayer.setOnInfoListener(this)
        this.mediaPlayer = mediaPlayer
    }

    /**
     * The source field changes right away, but loading waits for the asynchronous storage lookup,
     * which continues in SourcePathCallback. A null source only notifies the callback and
     * dispatches a sourcechange with null.
     */
    override fun setSource(source: SourceDescription?, config: ValsaFenConfig, callback: ResultCallback<Void>?) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "setSource")
        }
        this.source = source
        if (source == null) {
            callback?.onResult(null)
            dispatchEvent(SourceChangeEventImpl(Date(), this.source))
            return
        }
        // Only the first typed source is looked up and played; the others are carried along
        // unchanged.
        val typedSource = source.sources[0]
        AppContextHelper.getSingleTon().persistentStorage.progressives.getPathWithKey(typedSource.src, SourcePathCallback(typedSource, source, this, callback))
    }

    /**
     * needReapply is true when the source already points at a stored path, which skips the
     * data-source route. The isDestroyed check matters because the lookup can finish after
     * destroy, when mediaPlayer is already null.
     */
    fun loadSource(source: SourceDescription, needReapply: Boolean, callback: ResultCallback<Void>?) {
        if (isDestroyed) {
            return
        }
        val typedSource = source.sources[0]
        val sourceUrl = typedSource.src
        val sourceType = typedSource.type
        val sourceHeaders = typedSource.headers
        val mediaPlayer = this.mediaPlayer
        checkNotNull(mediaPlayer)
        // Audio attributes must be set before setDataSource and prepare to take effect.
        val attributes = android.media.AudioAttributes.Builder().setContentType(
                android.media.AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(
                android.media.AudioAttributes.USAGE_MEDIA).build()

        mediaPlayer.setAudioAttributes(attributes)
        val textTrackList = source.textTracks
        // Each side-loaded text track gets its own adapter; one that fails to parse is logged and
        // skipped without stopping the load.
        for (textTrackDescription in textTrackList) {
            try {
                textTrackAdapters.add(SideloadedTextTrackAdapter(this, textTrackDescription, textTracks))
            } catch (e: RuntimeException) {
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.w("THEO_ContentPlayer", "Failed to parse text track: " + e.message)
                }
            }
        }
        try {
            val sourceUri = Uri.parse(sourceUrl)
            val isHttp = "http" == sourceUri.scheme || "https" == sourceUri.scheme

            // MP3 sources over HTTP(S) are read through a ProgressiveMediaDataSource that uses the player's network client.
            if (sourceType === SourceType.MP3 && !needReapply && isHttp) {
                // Preparing waits for onHasFutureData, so MediaPlayer only starts reading once the
                // data source has data. Errors and buffering changes are routed through onError
                // and onInfo so they get the same handling as the platform's own callbacks; an I/O
                // error becomes a network error there.
                val dataSource = ProgressiveMediaDataSource(context, network, sourceUri, sourceHeaders, object : ProgressiveMediaDataSource.OnReadyListener {
                    override fun onHasFutureData() {
                        mediaPlayer.prepareAsync()
                    }

                    override fun onHasEnoughData() {
                        updateReadyState(ReadyState.HAVE_ENOUGH_DATA)
                    }

                    override fun onError(exception: Exception) {
                        this@ProgressivePlayer.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO)
                    }

                    override fun onBufferingStart() {
                        this@ProgressivePlayer.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0)
                    }

                    override fun onBufferingEnd() {
                        this@ProgressivePlayer.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
                    }
                })
                this.dataSource = dataSource
                try {
                    mediaPlayer.setDataSource(dataSource)
                    // Starts the download from byte 0; prepareAsync follows from onHasFutureData.
                    dataSource.fetchFrom(0)
                } catch (e: IOException) {
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED, MediaPlayer.MEDIA_ERROR_IO)
                }
            } else {
                // Other sources are fetched by the platform itself, with the source headers.
                mediaPlayer.setDataSource(context, sourceUri, sourceHeaders)
                mediaPlayer.prepareAsync()
            }
            // Sourcechange is dispatched only when setting up the data source did not throw.
            dispatchEvent(SourceChangeEventImpl(Date(), source))
        } catch (e: Exception) {
            // With what and extra 0, onError falls to its default branches and reports
            // MEDIA_LOAD_ERROR with "Media Load Error".
            onError(mediaPlayer, 0, 0)
        }
        // The callback runs after any load attempt, including a failed one; only the destroyed
        // early return skips it.
        callback?.onResult(null)
    }

    /**
     * Called before seeks so active tracks can be refilled with cues for the new position.
     */
    fun clearTextTrackCues() {
        val sideloaded = textTrackAdapters.map { it.textTrack }
        for (track in textTracks) {
            // Disabled tracks and side-loaded ones, which add their cues once at load, keep their
            // cues; every track is assumed to be a TextTrackImpl.
            if ((track as TextTrackImpl).mode !== TextTrackMode.DISABLED && track !in sideloaded) {
                track.cues.clear()
            }
        }
    }

    /**
     * The pause event and the flags are updated at once, even before prepare. The player itself is
     * paused only when prepared, not seeking and actually playing; during a seek, onSeekComplete
     * applies the pause.
     */
    override fun pause() {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "Pause")
        }
        isPlaying = false
        sendPlayingEvent = false
        dispatchEvent(PauseEventImpl(Date(), currentTime))
        if (isPrepared && !isSeeking) {
            if (mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        }
        stopProgressTimer()
    }

    /**
     * A playing event is armed only when coming from a non-playing state, so repeated play calls
     * do not emit it again. Before prepare or during a seek, starting is left to onPrepared and
     * onSeekComplete.
     */
    override fun play() {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "Play")
        }
        sendPlayingEvent = !isPlaying
        isPlaying = true
        dispatchEvent(PlayEventImpl(Date(), currentTime))
        if (isPrepared && !isSeeking) {
            mediaPlayer!!.start()
            startProgressTimer()
        }
    }

    override fun setAspectRatio(aspectRatio: AspectRatio) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "setAspectRatio: $aspectRatio")
        }
        // FIT maps to scale-to-fit; every other aspect ratio maps to cropping.
        videoScalingMode = if (aspectRatio === AspectRatio.FIT) MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT else MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        // Unprepared players get the mode later from applyPlayerSettings.
        if (isPrepared) {
            mediaPlayer!!.setVideoScalingMode(videoScalingMode)
        }
    }

    private var surface: Surface? = null
    override fun getSurface(): Surface? = surface
    /**
     * The surface is stored even after destroy, but only handed to MediaPlayer while not
     * destroyed. A new non-null surface normally triggers a seek to the current position so a
     * frame is drawn on it.
     */
    override fun setSurface(surface: Surface?) {
            val previousSurface = this.surface
            this.surface = surface
            if (isDestroyed) {
                return
            }
            val mediaPlayer = this.mediaPlayer
            mediaPlayer?.setSurface(surface)
            if (surface != null && surface !== previousSurface) {
                // Keep playing without seeking when the surface is restored after moving to the background
                if (mediaPlayer != null && mediaPlayer.isPlaying && needsToHandleMoveToBackground) {
                    needsToHandleMoveToBackground = false
                    return
                }
                // The flag is cleared in both branches, so a background move only affects the
                // first new surface that follows it.
                needsToHandleMoveToBackground = false
                seekToMs(currentTimeMs)
            }
        }

    override fun reset(callback: ResultCallback<Void>?) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "reset")
        }
        // The side-loaded tracks of the old source, even those still downloading, go with it.
        textTrackAdapters.forEach { adapter -> adapter.destroy() }
        textTrackAdapters.clear()
        resetPlayer(true, callback)
    }

    /**
     * stop is only called on a prepared player. Afterwards the data source is closed and the
     * player released, so no callback from the old player reaches this object. Playback flags and
     * positions are zeroed, while rate, volume, mute and scaling mode are kept for the next
     * player. recreatePlayer false leaves mediaPlayer null, as destroy needs.
     */
    fun resetPlayer(recreatePlayer: Boolean, callback: ResultCallback<Void>?) {
        if (isPrepared) {
            isPrepared = false
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
            }
        }
        stopProgressTimer()
        dataSource?.close()
        dataSource = null
        if (mediaPlayer != null) {
            mediaPlayer!!.reset()
            mediaPlayer!!.release()
            mediaPlayer = null
        }
        viewsHolder.clearSurface()
        error = null
        isPlaying = false
        isSeeking = false
        isEnded = false
        currentTimeMs = 0
        bufferPercentage = 0
        if (recreatePlayer) {
            createMediaPlayer()
        }
        super.reset(callback)
    }

    /**
     * Three cases: when unprepared, the timer stops and only the position is stored; when prepared
     * and not live, the timer stops, isSeeking is set and MediaPlayer seeks; when prepared and
     * live, nothing but the stored position changes. From API 26 on, SEEK_CLOSEST goes to the
     * exact frame rather than a nearby sync frame.
     */
    fun seekToMs(positionMs: Int) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "seekTo: $positionMs")
        }
        isEnded = false
        if (!isPrepared || !isLiveStream) {
            stopProgressTimer()
        }
        if (isPrepared && !isLiveStream) {
            isSeeking = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer!!.seekTo(positionMs.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer!!.seekTo(positionMs)
            }
        }
        // Stored even when no seek is issued, so onPrepared or currentPositionMs can use it.
        currentTimeMs = positionMs
    }

    val isLiveStream: Boolean
        get() {
            val mediaPlayer = this.mediaPlayer
            // A duration of -1 from the player is treated as live; without a player it is false.
            return mediaPlayer != null && mediaPlayer.getDuration() == -1
        }

    /**
     * Ticks run on the Timer thread, the first at once and then every 200 ms. An example tick:
     * currentTimeMs 1000 and player 1200 means the position moved, so 1200 is stored, playing is
     * emitted if this is the first movement and it is armed, and then timeupdate. A tick without
     * movement dispatches nothing, so a stalled or paused player stays silent.
     */
    fun startProgressTimer() {
        stopProgressTimer()
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Read before currentPositionMs, which overwrites currentTimeMs itself; swapping
                // the two reads would make every tick look unmoved.
                val currentPosition: Int = currentTimeMs
                val progress = currentPositionMs
                val timeChanged = progress != currentPosition
                val prevProgression: Boolean = isProgressing
                isProgressing = timeChanged
                if (!isProgressing) {
                    return
                }
                currentTimeMs = progress
                if (!prevProgression && !isSeeking && sendPlayingEvent) {
                    sendPlayingEvent = false
                    dispatchEvent(PlayingEventImpl(Date(), currentTime))
                }
                dispatchEvent(TimeUpdateEventImpl(Date(), currentTime, null))
            }
        }, 0, 200)
        this.timer = timer
    }

    override fun onTPVActivityPause() {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "Activity Pause")
        }
        // The next new surface in setSurface uses this to skip its repositioning seek if playback
        // went on in the background.
        needsToHandleMoveToBackground = true
    }

    override fun onTPVActivityResume() {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "Activity Resume")
        }
    }

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        // Repeated percentages are dropped, so progress fires only on change.
        if (bufferPercentage == percent) {
            return
        }
        bufferPercentage = percent
        dispatchEvent(ProgressEvent(PlayerEventTypes.PROGRESS, Date(), currentTime))
    }

    /**
     * A final timeupdate carries the end position before ended, and both use the same value;
     * clearing isPlaying means play must be called again to restart.
     */
    override fun onCompletion(mp: MediaPlayer) {
        stopProgressTimer()
        isPlaying = false
        isEnded = true
        val finishedPosition: Double = currentTime
        dispatchEvent(TimeUpdateEventImpl(Date(), finishedPosition, null))
        dispatchEvent(EndedEventImpl(Date(), finishedPosition))
    }

    /**
     * The what code picks a base error, and the four known extra codes override it: SERVER_DIED
     * with IO gives NETWORK_ERROR with "Network Error". isPrepared is cleared so later calls leave
     * the failed player alone. Returning false makes MediaPlayer also call onCompletion for errors
     * it reports itself, though not for the direct calls made in this class.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        var errorCode: ErrorCode
        var message = "Media Load Error"
        errorCode = when (what) {
            MediaPlayer.MEDIA_ERROR_UNKNOWN -> ErrorCode.MEDIA_LOAD_ERROR
            MediaPlayer.MEDIA_ERROR_SERVER_DIED -> ErrorCode.MEDIA_LOAD_ERROR
            MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK -> {
                message = "Media Not Supported"
                ErrorCode.MEDIA_NOT_SUPPORTED
            }
            else -> ErrorCode.MEDIA_LOAD_ERROR
        }
        when (extra) {
            MediaPlayer.MEDIA_ERROR_MALFORMED -> {
                errorCode = ErrorCode.MEDIA_DECODE_ERROR
                message = "Media Decode Error"
            }
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                errorCode = ErrorCode.MEDIA_NOT_SUPPORTED
                message = "Media Not Supported"
            }
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                errorCode = ErrorCode.NETWORK_TIMEOUT
                message = "Network Timeout"
            }
            MediaPlayer.MEDIA_ERROR_IO -> {
                errorCode = ErrorCode.NETWORK_ERROR
                message = "Network Error"
            }
        }
        error = message
        dispatchEvent(PlayerErrorEvent(Date(), ValsaFenException(errorCode, message)))
        isPrepared = false
        return false
    }

    override fun onInfo(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        when (what) {
            MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.v("THEO_ContentPlayer", "MEDIA_INFO_VIDEO_RENDERING_START")
                }
                // The first rendered frame is taken as having future data.
                updateReadyState(ReadyState.HAVE_FUTURE_DATA)
            }
            MediaPlayer.MEDIA_INFO_METADATA_UPDATE -> if (TheoLogger.IS_LOGGING_ENABLED) {
                Log.v("THEO_ContentPlayer", "MEDIA_INFO_METADATA_UPDATE")
            }
            // Ready state drops back to metadata, the timer stops and the playing event is
            // disarmed while data is missing.
            MediaPlayer.MEDIA_INFO_BUFFERING_START -> {
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.v("THEO_ContentPlayer", "MEDIA_INFO_BUFFERING_START")
                }
                sendPlayingEvent = false
                updateReadyState(ReadyState.HAVE_METADATA)
                dispatchEvent(BufferingStartEvent(Date(), currentTime))
                stopProgressTimer()
            }
            MediaPlayer.MEDIA_INFO_BUFFERING_END -> {
                if (TheoLogger.IS_LOGGING_ENABLED) {
                    Log.v("THEO_ContentPlayer", "MEDIA_INFO_BUFFERING_END")
                }
                // Playing is re-armed only if playback was requested; the timer restarts either
                // way, but a paused player emits nothing because its position does not move.
                sendPlayingEvent = isPlaying
                updateReadyState(ReadyState.HAVE_FUTURE_DATA)
                startProgressTimer()
            }
        }
        return false
    }

    /**
     * The isPrepared guard applies settings, tracks and durationchange once per prepared player.
     * With a data source, ready state comes from its own listener instead.
     */
    override fun onPrepared(mp: MediaPlayer) {
        if (!isPrepared) {
            isPrepared = true
            applyPlayerSettings()
            loadTrackInfo()
            if (isPlaying) {
                startProgressTimer()
            }
            if (dataSource == null) {
                updateReadyState(ReadyState.HAVE_METADATA)
            }
            dispatchEvent(DurationChangeEvent(PlayerEventTypes.DURATIONCHANGE, Date(), duration))
        }
        // Always seeks to the stored position, so a time set before prepare is applied: with
        // setCurrentTime(30) called earlier, the seek goes to 30000 ms, and onSeekComplete then
        // starts playback if play was requested.
        seekToMs(currentTimeMs)
    }

    /**
     * The player ends in the state isPlaying asks for: playing restarts MediaPlayer and the timer
     * and re-arms playing, otherwise any running playback is paused.
     */
    override fun onSeekComplete(mp: MediaPlayer) {
        if (TheoLogger.IS_LOGGING_ENABLED) {
            Log.v("THEO_ContentPlayer", "onSeekComplete")
        }
        isSeeking = false
        dispatchEvent(SeekedEventImpl(Date(), currentTime))
        if (isPlaying) {
            sendPlayingEvent = true
            mp.start()
            startProgressTimer()
            return
        }
        sendPlayingEvent = false
        if (mp.isPlaying) {
            mp.pause()
        }
    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // The rendering target is resized before listeners hear of the change.
        viewsHolder.setSize(width, height)
        dispatchEvent(ResizeEvent(Date(), currentTime, width, height))
    }

    /**
     * No bytes, bandwidth or segments are tracked, so those report 0. Frame counts come from
     * MediaPlayer metrics on API 26 and later, and are 0 on older versions, without a player, or
     * when the key is absent.
     */
    inner class ProgressivePlayerMetrics : Metrics {
        override val bufferedSegments: BufferedSegments
            get() {
                return BufferedSegmentsValue(0, 0)
            }

        override val totalBytesLoaded: Long
            get() {
                return 0
            }

        override val currentBandwidthEstimate: Double
            get() {
                return 0.0
            }

        override val droppedVideoFrames: Long
            get() {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer?.getMetrics()?.getInt(MediaPlayer.MetricsConstants.FRAMES_DROPPED)?.toLong() ?: 0L
                } else 0L
            }

        override val corruptedVideoFrames: Long
            get() {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer?.getMetrics()?.getInt(MediaPlayer.MetricsConstants.ERRORS)?.toLong() ?: 0L
                } else 0L
            }

        override val totalVideoFrames: Long
            get() {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer?.getMetrics()?.getInt(MediaPlayer.MetricsConstants.FRAMES)?.toLong() ?: 0L
                } else 0L
            }
    }

    /**
     * Selected when the first typed source is a progressive type; it builds a new
     * ProgressivePlayer for each call.
     */
    object ProgressivePlayerFactory : ContentPlayerFactory {
        override val contentPlayerType = ContentPlayerType.MEDIA_PLAYER

        override fun canPlaySource(source: SourceDescription): Boolean {
            val typedSource = source.sources.first()
            // Without an explicit type, the type is guessed from the URL, as the default factory does.
            return SourceTypes.isProgressiveSourceType(typedSource.type ?: SourceTypes.guessSourceTypeFromUrl(typedSource.src))
        }

        override fun createPlayer(context: Context, viewsHolder: RenderingTargetManager, config: ValsaFenConfig, lifecycleManager: LifecycleManager, network: NetworkClient): ContentPlayer {
            return ProgressivePlayer(context, network, lifecycleManager, viewsHolder)
        }
    }
}
