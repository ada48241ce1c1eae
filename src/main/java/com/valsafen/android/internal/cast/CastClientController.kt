/*
 * Drives the switch between local playback and a Chromecast receiver, following cast state changes
 * from the shared CastContext. This class, as CastStateListener, and a session listener feed
 * onCastStateChanged. That method calls switchToChromecast on CONNECTED, which builds a
 * ChromecastPlaybackController and hands a ChromecastPlayer to the router. It calls
 * switchToContent on the other known states, which asks the router to switch back and then
 * releases that controller. The joining and keepSession flags, set by connect, session callbacks
 * and stopCasting, decide which ChromecastConnectionCallback hook runs during each switch, and
 * while no playback controller exists the query methods return fixed defaults.
 */
package com.valsafen.android.internal.cast

import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastStatusCodes
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastState
import com.google.android.gms.cast.framework.CastStateListener
import com.google.android.gms.cast.framework.Session
import com.google.android.gms.cast.framework.SessionManager
import com.google.android.gms.cast.framework.SessionManagerListener
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.CastError
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.ErrorCode
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.cast2.GlobalChromecastImpl
import com.valsafen.android.internal.router.ChromecastRouter
import com.valsafen.android.internal.timerange.TimeRangesImpl

/**
 * With the AUTO strategy both listeners are registered on construction; with MANUAL, connect
 * registers them and the next switchToContent removes them again.
 */
internal class CastClientController(
    private val chromecastRouter: ChromecastRouter,
    private val castConfiguration : CastConfiguration,
    private val castEventListener : CastIntegrationListener
) : CastStateListener {

    /**
     * Non-null from switchToChromecast until resetPlaybackController or release; connect treats a
     * non-null value as already connected, and every playback getter falls back to a default while
     * it is null.
     */
    private var playbackController: ChromecastPlaybackController? = null
    /**
     * Optional; when null, a fresh start loads the router's source unchanged, a join loads
     * nothing, and switchToContent hands back the receiver's old description.
     */
    private var connectionCallback: ChromecastConnectionCallback? = null
    private val castContext: CastContext = CastContext.getSharedInstance(AppContextHelper.getSingleTon().context)
    private val sessionManager: SessionManager = castContext.sessionManager
    private val mediaRouter: MediaRouter = MediaRouter.getInstance(AppContextHelper.getSingleTon().context)
    /**
     * addTrackListener appends with no removal or duplicate check, so a listener added twice is
     * notified twice.
     */
    private val trackListeners = mutableListOf<TrackListListener>()
    /**
     * Guards registerSessionListener and the unregistration in release and switchToContent so each
     * listener is added or removed at most once per registration.
     */
    private var sessionListenerRegistered = false

    /**
     * Only start or resume failures and resuming are acted on; connecting and disconnecting are
     * driven by onCastStateChanged instead.
     */
    private val sessionListener = object : SessionManagerListener<Session> {
        override fun onSessionResumed(session: Session, wasSuspended: Boolean) {
            // noop
        }

        override fun onSessionResumeFailed(session: Session, errorCode: Int) {
            // Turns the framework status code into its readable name for the SESSION_ERROR sent to
            // the integration listener; onSessionStartFailed does the same.
            val errorMessage: String = CastStatusCodes.getStatusCodeString(errorCode)
            val castError = CastError(ErrorCode.SESSION_ERROR, errorMessage)
            castEventListener.onCastError(castError)
        }

        override fun onSessionResuming(session: Session, sessionId: String) {
            // Marks the coming CONNECTED transition as a join, so switchToChromecast calls onJoin
            // and builds the playback controller in joining mode.
            joining = true
        }

        override fun onSessionEnded(session: Session, error: Int) {
            // noop
        }

        override fun onSessionEnding(session: Session) {
            // noop
        }

        override fun onSessionStarted(session: Session, sessionId: String) {
            // noop
        }

        override fun onSessionStartFailed(session: Session, errorCode: Int) {
            val errorMessage: String = CastStatusCodes.getStatusCodeString(errorCode)
            val castError = CastError(ErrorCode.SESSION_ERROR, errorMessage)
            castEventListener.onCastError(castError)
        }

        override fun onSessionStarting(session: Session) {
            // noop
        }

        override fun onSessionSuspended(session: Session, reason: Int) {
            // noop
        }
    }
    /**
     * True after stopCasting(false), making switchToContent call onLeave instead of onStop;
     * resetPlaybackController sets it back to false. These three properties stand above init, so
     * they are already initialised when init reads and writes them.
     */
    private var keepSession: Boolean = false
    /**
     * Starts as NO_DEVICES_AVAILABLE, so the CONNECTED replayed in init always differs and is not
     * dropped by the equality check in onCastStateChanged.
     */
    private var castState = CastState.NO_DEVICES_AVAILABLE
    private var joining = false

    init {
        if (castConfiguration.castStrategy == CastStrategy.AUTO) {
            registerSessionListener()

            // if casting is already established
            if (castContext.castState == CastState.CONNECTED) {
                // An existing connection produces no state change event, so the controller replays
                // CONNECTED itself and treats it as joining the running receiver session.
                joining = true

                // mimic cast state change to establish connection
                onCastStateChanged(CastState.CONNECTED)
            }
        }
    }

    fun pausePlayback() {
        playbackController?.pausePlayback()
    }

    fun release() {
        // Unregisters both listeners and releases the playback controller; the router is not asked
        // to switch back to content.
        if (sessionListenerRegistered) {
            sessionListenerRegistered = false
            castContext.removeCastStateListener(this)
            sessionManager.removeSessionManagerListener(sessionListener)
        }
        playbackController?.release()
        playbackController = null
    }

    fun stopCasting(killSession: Boolean) {
        // killSession=true gives keepSession=false and UNSELECT_REASON_STOPPED, so switchToContent
        // calls onStop; false gives keepSession=true and UNSELECT_REASON_DISCONNECTED, so onLeave
        // is called.
        keepSession = !killSession
        val stopPolicy = when (killSession) {
            true -> MediaRouter.UNSELECT_REASON_STOPPED
            false -> MediaRouter.UNSELECT_REASON_DISCONNECTED
        }
        mediaRouter.unselect(stopPolicy)
    }

    fun getActiveTrackIds(): List<Long> {
        // This and the getters below return a fixed default when there is no playback controller
        // or session: 0.0 for time, duration, rate and volume, 0 for video size, HAVE_NOTHING,
        // empty ranges and a null source.
        return playbackController?.getActiveTrackIds() ?: emptyList()
    }

    fun getCurrentTime(): Double {
        return playbackController?.playbackSession?.currentTimeSeconds() ?: 0.0
    }

    fun getDuration(): Double {
        return playbackController?.playbackSession?.durationSeconds() ?: 0.0
    }

    fun getPlaybackRate(): Double {
        return playbackController?.playbackSession?.playbackRate() ?: 0.0
    }

    fun getPlayerCastState(): PlayerCastState {
        // NOT_CONNECTED means devices exist without a session, hence AVAILABLE; any state outside
        // the four known ones is also UNAVAILABLE.
        return when (castState) {
            CastState.NOT_CONNECTED -> PlayerCastState.AVAILABLE
            CastState.CONNECTED -> PlayerCastState.CONNECTED
            CastState.CONNECTING -> PlayerCastState.CONNECTING
            CastState.NO_DEVICES_AVAILABLE -> PlayerCastState.UNAVAILABLE
            else -> PlayerCastState.UNAVAILABLE
        }
    }

    fun getReadyState(): ReadyState {
        return playbackController?.playbackSession?.readyState() ?: ReadyState.HAVE_NOTHING
    }

    fun getDeviceName(): String? {
        // Read from the session manager rather than the playback controller, so it is set as soon
        // as a cast session exists and is null otherwise.
        return sessionManager.currentCastSession?.castDevice?.friendlyName
    }

    fun getSeekable(): TimeRanges {
        return playbackController?.playbackSession?.seekableRanges() ?: TimeRangesImpl.empty()
    }

    fun getSource(): SourceDescription? {
        return playbackController?.playbackSession?.sourceDescription()
    }

    internal fun getCastState(): Int {
        // Raw CastState integer last stored by onCastStateChanged, unlike the mapped value from
        // getPlayerCastState.
        return castState
    }

    fun getVideoHeight(): Int {
        return playbackController?.playbackSession?.videoHeight() ?: 0
    }

    fun getVideoWidth(): Int {
        return playbackController?.playbackSession?.videoWidth() ?: 0
    }

    fun getVolume(): Double {
        return playbackController?.playbackSession?.volume() ?: 0.0
    }

    override fun onCastStateChanged(newState: Int) {
        // no change
        if (castState == newState) {
            // Equal states are dropped, so a switch is not repeated and listeners hear only real
            // changes.
            return
        }

        // States outside these four cause no switch but are still stored and reported, as
        // UNAVAILABLE.
        when (newState) {
            CastState.NO_DEVICES_AVAILABLE, CastState.NOT_CONNECTED, CastState.CONNECTING -> {
                switchToContent()
            }
            CastState.CONNECTED -> {
                switchToChromecast()
            }
        }

        // Stored only after the switch, so during switchToChromecast or switchToContent
        // getPlayerCastState still reports the previous state.
        castState = newState

        castEventListener.onCastStateChanged(getPlayerCastState())
    }

    fun isEnded(): Boolean {
        return playbackController?.playbackSession?.isFinished() ?: false
    }

    fun isMuted(): Boolean {
        return playbackController?.playbackSession?.isMuted() ?: false
    }

    fun isPaused(): Boolean {
        // With no session the player counts as paused; isSeeking below reports the session's
        // loading flag.
        return playbackController?.playbackSession?.isPlaying()?.not() ?: true
    }

    fun isSeeking(): Boolean {
        return playbackController?.playbackSession?.isLoading() ?: false
    }

    fun detach() {
        playbackController?.detach()
    }

    fun attach() {
        playbackController?.attach()
    }

    /**
     * Cast state is changed to connected, prepare the session
     */
    internal fun switchToChromecast() {
        GlobalChromecastImpl.instance.exitConnectedManualPlayers()

        val chromecastPlayer = ChromecastPlayer(this)
        val playerState = ChromecastPlayerState(chromecastPlayer)

        // The !! requires an active cast session; reaching this without one throws
        // NullPointerException.
        playbackController = ChromecastPlaybackController(
                sessionManager.currentCastSession!!,
                castConfiguration,
                playerState,
                castEventListener,
                TrackChangeForwarder(this),
                joining)

        // A join keeps whatever the receiver plays unless onJoin returns a description to load, so
        // with no callback nothing is loaded.
        if (joining) {
            val source = chromecastRouter.getSource()
            val sourceDescription = connectionCallback?.onJoin(source)
            if (sourceDescription != null) {
                loadMedia(sourceDescription, chromecastRouter.getDuration(), chromecastRouter.getCurrentTime(), chromecastRouter.getPlaybackRate())
            }
        } else {
            val source = chromecastRouter.getSource()
            val sourceDescription = connectionCallback?.onStart(source)
            // A fresh start always loads something: onStart's result, or the router's source when
            // that is null or no callback is set, resumed at the router's position and rate, e.g.
            // 42.0 s into 120.0 s at rate 1.0.
            loadMedia(sourceDescription
                    ?: source, chromecastRouter.getDuration(), chromecastRouter.getCurrentTime(), chromecastRouter.getPlaybackRate())
        }

        // clearJoining runs once the router has finished, so joining stays true for the whole
        // switch.
        chromecastRouter.switchToChromecastPlayer(chromecastPlayer, ::clearJoining)
    }

    /**
     * Cast state is changed to disconnected, prepare for release
     */
    internal fun switchToContent() {
        // if the controller is already deleted
        if (playbackController == null) {
            // Also reached for NOT_CONNECTED or CONNECTING when nothing was cast; there is nothing
            // to switch back from.
            return
        }

        // In MANUAL mode listening ends with each session; the next connect registers again.
        if (castConfiguration.castStrategy == CastStrategy.MANUAL) {
            if (sessionListenerRegistered) {
                sessionListenerRegistered = false
                castContext.removeCastStateListener(this)
                sessionManager.removeSessionManagerListener(sessionListener)
            }
        }

        val oldSourceDescription = playbackController?.playbackSession?.sourceDescription()
        // onLeave or onStop may return a replacement description for local playback.
        val stopped = if (keepSession) {
            connectionCallback?.onLeave(oldSourceDescription)
        } else {
            connectionCallback?.onStop(oldSourceDescription)
        }

        // A null result hands back the receiver's old description; resetPlaybackController runs
        // after the router finishes.
        chromecastRouter.switchToContent(stopped ?: oldSourceDescription, ::resetPlaybackController)
    }

    fun pause() {
        playbackController?.playbackSession?.pause()
    }

    fun play() {
        playbackController?.playbackSession?.play()
    }

    /**
     * After switching to the Chromecast player, remove join status
     */
    private fun clearJoining(ignored: Void?) {
        joining = false
    }

    private fun resetJoining() {
        // Given to startSession in connect as its callback; clears the joining flag set there.
        joining = false
    }

    /**
     * After switching back to content, release and remove the controller
     */
    private fun resetPlaybackController(ignored: Void?) {
        // Releasing here, not in switchToContent, keeps the controller alive until the router has
        // left the Chromecast player.
        playbackController?.release()
        playbackController = null
        keepSession = false
    }

    internal fun notifyTrackListeners(trackIds: List<MediaTrack>, subtitleIds: LongArray) {
        trackListeners.forEach {
            it.onMediaTracksChanged(trackIds, subtitleIds)
        }
    }

    fun notifyAvailable() {
        // Forces NOT_CONNECTED, reported as AVAILABLE; if a playback controller exists this also
        // switches back to content.
        onCastStateChanged(CastState.NOT_CONNECTED)
    }

    fun setActiveAudioId(id: Long) {
        playbackController?.setActiveAudioId(id)
    }

    fun setVolume(volume: Double) {
        playbackController?.playbackSession?.setVolume(volume)
    }

    fun setActiveVideoId(id: Long) {
        playbackController?.setActiveVideoId(id)
    }

    fun setActiveTextId(id: Long) {
        playbackController?.setActiveTextId(id)
    }

    fun setConnectionCallback(connectionCallback: ChromecastConnectionCallback?) {
        this.connectionCallback = connectionCallback
    }

    fun registerSessionListener() {
        if (!sessionListenerRegistered) {
            sessionListenerRegistered = true
            castContext.addCastStateListener(this)
            sessionManager.addSessionManagerListener(sessionListener)
        }
    }

    fun connect(joining: Boolean) {
        // ignore if already connected
        if (playbackController != null) {
            // An existing playback controller means a switch already happened; joining is left
            // unchanged.
            return
        }

        // Stored before any replay below so switchToChromecast sees it.
        this.joining = joining

        if (castConfiguration.castStrategy == CastStrategy.MANUAL) {
            registerSessionListener()

            // if casting is already established
            if (castContext.castState == CastState.CONNECTED) {
                // mimic cast state change to establish connection
                onCastStateChanged(CastState.CONNECTED)
                // The replayed CONNECTED already built the controller, so no new session is
                // requested.
                return
            }
        }

        // Otherwise a session is requested; switchToChromecast then waits for a CONNECTED state to
        // arrive through onCastStateChanged.
        GlobalChromecastImpl.instance.startSession(::resetJoining)
    }

    fun setCurrentTime(currentTime: Double) {
        playbackController?.playbackSession?.seekTo(currentTime)
    }

    fun setMuted(mute: Boolean) {
        playbackController?.playbackSession?.setMuted(mute)
    }

    fun setPlaybackRate(playbackRate: Double) {
        playbackController?.playbackSession?.setPlaybackRate(playbackRate)
    }

    fun loadMedia(source: SourceDescription?,
                  durationSeconds: Double,
                  currentTimeInternal: Double,
                  playbackRate: Double) {
        // Does nothing while no playback controller exists, i.e. before CONNECTED.
        playbackController?.loadMedia(source, durationSeconds, currentTimeInternal, playbackRate)
    }

    fun addTrackListener(trackListListener: TrackListListener) {
        trackListeners.add(trackListListener)
    }

    companion object {
        /** The receiver's track list, as TrackChangeForwarder hands it on. */
        @JvmStatic
        fun callTrackChangeListeners(controller: CastClientController, tracks: List<MediaTrack>, activeTrackIds: LongArray) =
            controller.notifyTrackListeners(tracks, activeTrackIds)
    }
}
