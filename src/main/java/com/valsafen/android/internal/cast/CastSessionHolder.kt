/*
 * Wraps one CastSession and its RemoteMediaClient. It answers player queries such as position,
 * duration, seekable ranges, video size and volume from the receiver's reported status, and passes
 * commands (play, pause, seek, rate, volume, mute) to the receiver. Construction resets the shared
 * ChromecastPlayerState and then registers this object as both progress listener and cast
 * listener. Those callbacks feed progress and volume into the state object. detach and release
 * unregister, while attach and activate register again, and the registered flag keeps adds and
 * removes paired. Track lists found on the receiver are handed to the TrackListListener.
 */
package com.valsafen.android.internal.cast

import com.google.android.gms.cast.Cast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.timerange.TimeRange
import com.valsafen.android.internal.timerange.TimeRangesImpl
import com.valsafen.android.internal.util.gson.ValsaFenSerializer
import com.valsafen.android.internal.util2.TimeConverter

import org.json.JSONObject
import kotlin.math.roundToLong

internal class CastSessionHolder(private val playerState: ChromecastPlayerState, private val castSession: CastSession, private val listener: TrackListListener) :
    Cast.Listener(), RemoteMediaClient.ProgressListener {

    /**
     * Guards against adding or removing the listeners twice; register sets it, and detach and
     * release clear it.
     */
    private var registered = false

    /**
     * Interval passed to addProgressListener, so onProgressUpdated fires roughly every 250 ms
     * while registered.
     */
    private val pollIntervalMs = 250L

    init {
        playerState.reset()
    }

    /**
     * Initializers run in declaration order, so this must sit between the reset above and the
     * register call below, which would otherwise meet an uninitialized client; the !! throws
     * during construction when the session has no media client.
     */
    private val remoteMediaClient = castSession.remoteMediaClient!!

    init {
        register()
    }

    /**
     * Unregisters both listeners at most once; later calls find registered false and do nothing.
     */
    fun detach() {
        if (registered) {
            registered = false
            remoteMediaClient.removeProgressListener(this)
            castSession.removeCastListener(this)
        }
    }

    fun currentTimeSeconds(): Double {
        return TimeConverter.msToSeconds(remoteMediaClient.approximateStreamPosition)
    }

    /**
     * Live streams report positive infinity instead of converting the receiver's duration.
     */
    fun durationSeconds(): Double {
        return if (isLive()) Double.POSITIVE_INFINITY else TimeConverter.msToSeconds(remoteMediaClient.streamDuration)
    }

    fun playbackRate(): Double = playerState.playbackRate

    fun readyState(): ReadyState = playerState.readyState

    /**
     * Empty when the session has no client or the media can't be seeked; on-demand media yields
     * one range from 0 to the duration; live media yields the receiver's approximate live window,
     * for example start 10000 and end 70000 ms give one range converted to seconds.
     */
    fun seekableRanges(): TimeRanges {
        val remoteClient = castSession.remoteMediaClient ?: return TimeRangesImpl.empty()
        if (remoteClient.isNotSeekable) {
            return TimeRangesImpl.empty()
        }
        if (!isLive()) {
            return TimeRangesImpl(listOf(TimeRange(0.0, durationSeconds(), writable = true)))
        }
        val start = remoteClient.approximateLiveSeekableRangeStart
        val end = remoteClient.approximateLiveSeekableRangeEnd
        return if ((start == 0L && end == 0L) || end < start) {
            // no seekable range available
            TimeRangesImpl.empty()
        } else {
            TimeRangesImpl(listOf(TimeRange(TimeConverter.msToSeconds(start),
                TimeConverter.msToSeconds(end), writable = true)))
        }
    }

    /**
     * Reads the serialized description stored under "sourceDescription" in the receiver's custom
     * data; a missing status or custom data passes null to the serializer.
     */
    fun sourceDescription(): SourceDescription? {
        val mediaStatus = remoteMediaClient.mediaStatus
        val customData: JSONObject? = mediaStatus?.customData
        return ValsaFenSerializer.fromJsonCache(customData?.optString("sourceDescription"))
    }

    /**
     * Null when there is no client, media status or video info; the inner return only hands back
     * the same height.
     */
    fun videoHeight(): Int? {
        return castSession.remoteMediaClient?.mediaStatus?.videoInfo?.height?.also {
            return it
        }
    }

    fun videoWidth(): Int? {
        return castSession.remoteMediaClient?.mediaStatus?.videoInfo?.width?.also {
            return it
        }
    }

    fun volume(): Double {
        return castSession.volume
    }

    fun isFinished(): Boolean = playerState.isFinished

    fun isLive(): Boolean {
        val mediaInfo: MediaInfo? = remoteMediaClient.mediaInfo
        return (mediaInfo != null && mediaInfo.streamType == MediaInfo.STREAM_TYPE_LIVE) ||
                remoteMediaClient.streamDuration == -1L // a duration of -1 also indicates live
    }

    fun isMuted(): Boolean = castSession.isMute

    fun isPlaying(): Boolean = remoteMediaClient.isPlaying

    /**
     * Called by RemoteMediaClient at the polling interval while registered; raw milliseconds go to
     * the player state.
     */
    override fun onProgressUpdated(newProgressMs: Long, newDurationMs: Long) {
        playerState.updateProgress(newProgressMs, newDurationMs)
    }

    /**
     * The callback carries no value, so the session's current volume is read and copied into the
     * player state.
     */
    override fun onVolumeChanged() {
        playerState.setVolume(castSession.volume)
    }

    fun isLoading(): Boolean {
        return playerState.isLoading
    }

    fun release() {
        if (registered) {
            registered = false
            remoteMediaClient.removeProgressListener(this)
            castSession.removeCastListener(this)
        }
    }

    /**
     * Registers again and asks the receiver for fresh status; the result goes to
     * CastSessionReadyCallback.
     */
    fun attach() {
        register()
        val pendingResult = remoteMediaClient.requestStatus()
        pendingResult.setResultCallback(CastSessionReadyCallback(this))
    }

    fun onSessionReady() {
        // Without media status nothing is updated.
        val mediaStatus: MediaStatus = remoteMediaClient.mediaStatus ?: return
        val mediaInfo= mediaStatus.mediaInfo
        mediaInfo?.let {
            val tracks = mediaInfo.mediaTracks
            tracks?.let {
                // Tracks are reported only when media info and a track list exist; missing active
                // ids become an empty array.
                val activeTrackIds: LongArray = mediaStatus.activeTrackIds ?: LongArray(0)
                listener.onMediaTracksChanged(tracks, activeTrackIds)
            }
        }
        playerState.updateProgress(mediaStatus.streamPosition, mediaStatus.streamDuration)
        playerState.onLoadFinished(mediaStatus.isMediaLoaded)
    }

    fun pause() {
        remoteMediaClient.pause()
    }

    fun play() {
        remoteMediaClient.play()
        // The player state is told about play right after the command is sent, without waiting for
        // the receiver to confirm.
        playerState.notifyPlay()
    }

    fun reset() {
        playerState.reset()
    }

    private fun register() {
        if (!registered) {
            registered = true
            remoteMediaClient.addProgressListener(this, pollIntervalMs)
            castSession.addCastListener(this)
        }
    }

    fun setVolume(volume: Double) {
        castSession.setVolume(volume)
    }

    fun setPlaybackRate(playbackRate: Double) {
        castSession.remoteMediaClient?.setPlaybackRate(playbackRate)
    }

    fun seekTo(currentTime: Double) {
        // Marks the state as loading before the request; the seek result later goes to
        // StatusResultCallback.
        playerState.startLoading()
        // Seconds become rounded milliseconds, for example 12.3456 s gives 12345.6 and then 12346
        // ms.
        val currentTimeMs = (currentTime * 1000).roundToLong()
        val options = MediaSeekOptions.Builder().setPosition(currentTimeMs).setResumeState(0).build()
        val pendingResult = remoteMediaClient.seek(options)
        pendingResult.setResultCallback(StatusResultCallback(this))
    }

    fun setMuted(muted: Boolean) {
        castSession.setMute(muted)
    }

    /**
     * Takes up the receiver's current play state, rate and tracks.
     */
    fun activate() {
        register()
        playerState.updatePlayerState(remoteMediaClient.playerState, remoteMediaClient.idleReason)
        // Play state and idle reason are applied even without media status, but rate and tracks
        // need one.
        val mediaStatus = remoteMediaClient.mediaStatus ?: return
        playerState.setPlaybackRate(mediaStatus.playbackRate)
        mediaStatus.mediaInfo?.mediaTracks?.let { listener.onMediaTracksChanged(it, mediaStatus.activeTrackIds ?: LongArray(0)) }
    }

    /** Handles the result of a seek. */
    fun interface StatusHandler {
        fun onStatus(success: Boolean)
    }

    companion object {
        /**
         * The handler passes the seek's success flag straight to playerState.onLoadFinished, the
         * same method onSessionReady feeds with isMediaLoaded.
         */
        @JvmStatic
        fun getStatusHandler(holder: CastSessionHolder) = StatusHandler(holder.playerState::onLoadFinished)
    }
}
