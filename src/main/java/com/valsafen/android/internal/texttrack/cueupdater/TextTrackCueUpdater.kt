/*
 * Keeps the active cues of registered text tracks in step with playback time, and fires cue enter
 * and exit events plus a per-track cue change notification. Player events (play, time updates,
 * pause, seeking, seeked) and track events (mode change, cue add, remove or update) all lead into
 * dispatchCueEvents. That method compares the current time with the time of the previous pass.
 * Between events, a coroutine loop on the given dispatcher waits until the earliest known cue
 * change is near, then runs a pass on each frame. The loop runs only after PLAY, while some track
 * is enabled, and not while paused or seeking.
 */
package com.valsafen.android.internal.texttrack.cueupdater

import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PlayEvent
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.SeekingEvent
import com.valsafen.android.api.event.track.texttrack.AddCueEvent
import com.valsafen.android.api.event.track.texttrack.ChangeEvent
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.event.track.texttrack.UpdateCueEvent
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.internal.cue.TextTrackCueImpl
import com.valsafen.android.internal.cue.isActiveAt
import com.valsafen.android.internal.eventflow.eventFlow
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.timeupdate.timeUpdateInterval
import kotlin.time.Duration
import kotlin.time.Duration.Companion.ZERO
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.android.awaitFrame
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * Open so that nextFrame can be overridden. State is changed from listener callbacks and from the
 * loop coroutine, with no locking.
 */
internal open class TextTrackCueUpdater(
  private val player: ContentPlayer,
  dispatcher: CoroutineDispatcher = Dispatchers.Main
) {
  /**
   * Every registered track, in the order added; addTrack rejects duplicates.
   */
  private val tracks = mutableListOf<TextTrackImpl>()
  /**
   * The registered tracks whose mode is not DISABLED. Only these have cue listeners bound and take
   * part in passes.
   */
  private var enabledTracks: List<TextTrackImpl> = emptyList()

  /**
   * Set by SEEKING and cleared by the next pass, so that one pass treats the jump as a seek.
   */
  private var hasSeeked = false
  /**
   * False until the first PLAY; until then no pass runs and the loop is never launched.
   */
  private var hasStarted = false
  /**
   * Playback time of the last pass, which is the start of the interval scanned for missed cues.
   */
  private var lastUpdateTime = Duration.ZERO
  /**
   * Cues active after the last pass; they are the candidates for exit events.
   */
  private val lastCurrentCues: MutableList<TextTrackCueImpl> = ArrayList()
  /**
   * Kept as a flow so that the waiting loop wakes when the value changes.
   */
  private var nextChangeTimeFlow = MutableStateFlow(Duration.ZERO)
  // ZERO means that cue events have to be re-evaluated right away
  private var nextChangeTime: Duration by nextChangeTimeFlow::value

  /**
   * Cues added since the last pass. They are excluded from missed cues, so that a cue added behind
   * the playhead does not fire enter plus exit.
   */
  private val newlyIntroducedCues: MutableSet<TextTrackCueImpl> = LinkedHashSet()

  /**
   * Listeners are held in fields so the same instances can be removed later.
   */
  private val handleTrackModeChange = EventListener<ChangeEvent> { onTrackModeChange(it) }
  private val handleAddCue = EventListener<AddCueEvent> { onAddCue(it) }
  private val handleRemoveCue = EventListener<RemoveCueEvent> { onRemoveCue(it) }
  private val handleUpdateCue = EventListener<UpdateCueEvent> { onUpdateCue(it) }
  private val handleTimeUpdate = EventListener<PlayerEvent> { onTimeUpdate(it) }
  private val handlePlay = EventListener<PlayEvent> { onPlay(it) }
  private val handleSeeking = EventListener<SeekingEvent> { onSeeking(it) }

  private val scope = CoroutineScope(dispatcher)
  private var timeMarchesOnJob: Job? = null

  init {
    player.addEventListener(PlayerEventTypes.PLAY, handlePlay)
    player.addEventListener(PlayerEventTypes.TIMEUPDATE, handleTimeUpdate)
    player.addEventListener(PlayerEventTypes.PLAYING, handleTimeUpdate)
    player.addEventListener(PlayerEventTypes.PAUSE, handleTimeUpdate)
    player.addEventListener(PlayerEventTypes.SEEKING, handleSeeking)
    player.addEventListener(PlayerEventTypes.SEEKED, handleTimeUpdate)

    // hasStarted is still false here, so this returns without launching.
    scheduleTimeMarchesOn()
  }

  private fun cancelTimeMarchesOn() {
    timeMarchesOnJob?.cancel()
    timeMarchesOnJob = null
  }

  fun addTrack(track: TextTrackImpl) {
    // Passes read cues and activeCues, so both must be non-null.
    checkNotNull(track.cues)
    checkNotNull(track.activeCues)
    check(track !in tracks)

    tracks.add(track)
    track.addEventListener(TextTrackEventTypes.CHANGE, handleTrackModeChange)

    // A disabled track gets only the CHANGE listener; its cues are bound once its mode changes.
    if (track.mode != TextTrackMode.DISABLED) {
      refreshEnabledTracks()
    }
  }

  private fun bindTrackCues(impl: TextTrackImpl) {
    impl.addEventListener(TextTrackEventTypes.ADDCUE, handleAddCue)
    impl.addEventListener(TextTrackEventTypes.REMOVECUE, handleRemoveCue)
    impl.addEventListener(TextTrackEventTypes.UPDATECUE, handleUpdateCue)

    val cues = impl.cues.asList()
    if (cues.isNotEmpty()) {
      // Cues already present are treated as newly introduced, so the next pass does not report
      // them as missed.
      newlyIntroducedCues.addAll(cues)
      scheduleTimeMarchesOn()
    }
  }

  private fun scheduleTimeMarchesOn() {
    // At most one loop runs at a time.
    if (!hasStarted || enabledTracks.isEmpty() || timeMarchesOnJob?.isActive == true) {
      return
    }
    timeMarchesOnJob = scope.launch {
      timeMarchesOnLoop()
    }
  }

  fun destroy() {
    player.removeEventListener(PlayerEventTypes.PLAY, handlePlay)
    player.removeEventListener(PlayerEventTypes.TIMEUPDATE, handleTimeUpdate)
    player.removeEventListener(PlayerEventTypes.PLAYING, handleTimeUpdate)
    player.removeEventListener(PlayerEventTypes.PAUSE, handleTimeUpdate)
    player.removeEventListener(PlayerEventTypes.SEEKING, handleSeeking)
    player.removeEventListener(PlayerEventTypes.SEEKED, handleTimeUpdate)
    reset()
    scope.cancel()
  }

  // Dispatches cue enter and exit events for the time passed since the last update.
  private fun dispatchCueEvents() {
    if (!hasStarted) return

    val tracks = enabledTracks
    if (tracks.isEmpty()) return
    // No pass runs during a seek; SEEKED triggers one afterwards.
    if (player.isSeeking) return

    val lastTime = this.lastUpdateTime
    val currentTime = player.currentTime.seconds
    val deltaMs = currentTime - lastTime
    // A seek or a jump backwards counts as seeking, unless playback only moved slightly forward.
    var seeking = hasSeeked || deltaMs < -TIME_MARCHES_ON_SEEK_FUDGE_FACTOR
    // Example: hasSeeked is set, last 10 s, now 10.05 s; the time moved 50 ms forward, under 100
    // ms, so the pass is treated as normal playback.
    if (seeking && (currentTime > lastTime) && (deltaMs < TIME_MARCHES_ON_SEEK_FUDGE_FACTOR)) {
      seeking = false
    }
    hasSeeked = false

    // Update active cues
    val currentCues = mutableSetOf<TextTrackCueImpl>()
    // INFINITE stands for no known future change; each track's next change time can only lower it.
    var nextChangeTime = Duration.INFINITE
    for (track in tracks) {
      val timeOfNextCueChange = track.updateActiveCues(currentTime, seeking)
      nextChangeTime = nextChangeTime.coerceAtMost(timeOfNextCueChange)
      currentCues.addAll(track.activeCues.asList())
    }

    val otherCues = lastCurrentCues.toMutableSet()

    if (!seeking) {
      // Also consider the cues that lie between the last and the current time.
      for (track in tracks) {
        // The window starts FUDGE_FACTOR (1/6 s) before the last time.
        collectCuesBetween(track, lastTime - FUDGE_FACTOR, currentTime, otherCues)
      }
    }

    // Keep only the cues that are no longer current.
    otherCues.removeAll {
      currentCues.contains(it)
    }

    // Cues that started and ended between the last and the current time were missed.
    val missedCues = mutableSetOf<TextTrackCueImpl>()
    if (!seeking) {
      otherCues.removeAll {
        // Example: last 10 s, now 10.5 s, cue 10.1 to 10.3 s; it began and ended in between, so it
        // gets both enter and exit.
        if ((it.startTime.seconds > lastTime && it.endTime.seconds <= currentTime)) {
          missedCues.add(it)
          return@removeAll true
        }
        return@removeAll false
      }
    }

    missedCues.removeAll(newlyIntroducedCues)
    newlyIntroducedCues.clear()
    val cueEvents: MutableList<CueEvent> = mutableListOf()
    val changedTracks: MutableSet<TextTrackImpl> = mutableSetOf()

    for (cue in missedCues) {
      // A missed cue gets an enter event only when it is not already marked active; it always gets
      // an exit event.
      if (!cue.isActive) {
        cueEvents.add(CueEnter(cue))
      }
      cueEvents.add(CueExit(cue))
    }

    for (cue in otherCues) {
      if (cue.isActive) {
        cueEvents.add(CueExit(cue))
      }
    }

    for (cue in currentCues) {
      if (!cue.isActive) {
        cueEvents.add(CueEnter(cue))
      }
    }

    // Events are sorted before dispatch; each event's track, when not null, is collected for one
    // cueChange call.
    cueEvents.sortWith(CueEvent.comparator)
    for (e in cueEvents) {
      e.dispatch()
      e.cue.track?.let { changedTracks.add(it) }
    }

    // Notify the changed tracks in a deterministic order.
    for (changedTrack in changedTracks.sortedBy { it.uid }) {
      changedTrack.cueChange()
    }

    this.lastUpdateTime = currentTime
    lastCurrentCues.clear()
    lastCurrentCues.addAll(currentCues)
    // Writing the flow-backed property can wake a loop waiting on a different value.
    this.nextChangeTime = nextChangeTime
  }

  private fun refreshEnabledTracks() {
    val oldEnabledTracks = enabledTracks
    // Old and new sets are compared, so only tracks that changed state are bound or unbound.
    enabledTracks = tracks.filter { it.mode != TextTrackMode.DISABLED }

    // cleanup
    for (track in oldEnabledTracks) {
      if (track !in enabledTracks) {
        unbindTrackCues(track)
      }
    }

    // initialize
    for (track in enabledTracks) {
      if (track !in oldEnabledTracks) {
        bindTrackCues(track)
      }
    }
  }

  open suspend fun nextFrame() {
    // Suspends until the next display frame.
    awaitFrame()
  }

  fun removeTrack(track: TextTrackImpl) {
    // The track is removed from tracks first, so the refresh below leaves it out and unbinds it.
    tracks.remove(track)
    track.removeEventListener(TextTrackEventTypes.CHANGE, handleTrackModeChange)
    if (track.mode != TextTrackMode.DISABLED) {
      refreshEnabledTracks()
    }
  }

  fun reset() {
    lastCurrentCues.clear()
    // tracks is cleared before removeTrack runs, so each call drops the CHANGE listener and its
    // refresh computes an empty set, unbinding every enabled track.
    val currentTracks = tracks.toList()
    tracks.clear()
    for (track in currentTracks) {
      removeTrack(track)
    }
    enabledTracks = emptyList()
    // Runs after the listeners are unbound, so no later cue event can relaunch the loop.
    cancelTimeMarchesOn()
    lastUpdateTime = ZERO
    nextChangeTime = ZERO
    hasStarted = false
    hasSeeked = false
  }

  private fun unbindTrackCues(impl: TextTrackImpl) {
    impl.removeEventListener(TextTrackEventTypes.ADDCUE, handleAddCue)
    impl.removeEventListener(TextTrackEventTypes.REMOVECUE, handleRemoveCue)
    impl.removeEventListener(TextTrackEventTypes.UPDATECUE, handleUpdateCue)

    val cues = impl.cues.asList()
    if (cues.isNotEmpty()) {
      // Cues of a track that is no longer enabled leave the bookkeeping, so they get no exit event
      // later.
      lastCurrentCues.removeAll(cues)
      newlyIntroducedCues.removeAll(cues)
      scheduleTimeMarchesOn()
    }
  }

  private fun onAddCue(event: AddCueEvent) {
    (event.cue as? TextTrackCueImpl)?.let {
      newlyIntroducedCues.add(it)
      adjustNextChangeTime(it)
      scheduleTimeMarchesOn()
    }
  }

  private fun onPlay(event: PlayEvent) {
    hasStarted = true
    // After marking playback as started, this takes the same path as a time update.
    handleTimeUpdate.handleEvent(event)
  }

  private fun onRemoveCue(event: RemoveCueEvent) {
    (event.cue as? TextTrackCueImpl)?.let {
      lastCurrentCues.remove(it)
      newlyIntroducedCues.remove(it)
      adjustNextChangeTime(it)
      scheduleTimeMarchesOn()
    }
  }

  private fun onSeeking(event: SeekingEvent) {
    hasSeeked = true
    // ZERO forces a pass right away once the loop runs again; the loop is stopped until SEEKED
    // relaunches it through onPlaybackStateChanged.
    nextChangeTime = ZERO
    cancelTimeMarchesOn()
  }

  private fun onTimeUpdate(event: PlayerEvent) {
    dispatchCueEvents()
    onPlaybackStateChanged()
  }

  private fun onPlaybackStateChanged() {
    // Paused or seeking playback stops the loop; otherwise it is launched if not already running.
    if (player.isSeeking || player.isPaused) {
      cancelTimeMarchesOn()
    } else {
      scheduleTimeMarchesOn()
    }
  }

  private fun onTrackModeChange(event: ChangeEvent) {
    // Binding must happen before the pass, so that a newly enabled track's cues are evaluated at
    // once.
    refreshEnabledTracks()
    dispatchCueEvents()
    onPlaybackStateChanged()
  }

  private fun onUpdateCue(event: UpdateCueEvent) {
    (event.cue as? TextTrackCueImpl)?.let {
      adjustNextChangeTime(it)
      scheduleTimeMarchesOn()
    }
  }

  private fun adjustNextChangeTime(cue: TextTrackCueImpl) {
    val nextChangeTime = this.nextChangeTime
    // ZERO already means re-evaluate now, so nothing earlier can be set.
    if (nextChangeTime == ZERO) return
    val currentPlaybackTime = player.currentTime.seconds
    // If the cue's active flag disagrees with the current time, a pass is needed now.
    if (cue.isActive != cue.isActiveAt(currentPlaybackTime.toDouble(DurationUnit.SECONDS))) {
      this.nextChangeTime = ZERO
    } else if (lastUpdateTime < cue.startTime.seconds && cue.startTime.seconds < this.nextChangeTime) {
      this.nextChangeTime = cue.startTime.seconds
    } else if (lastUpdateTime < cue.endTime.seconds && cue.endTime.seconds < this.nextChangeTime) {
      this.nextChangeTime = cue.endTime.seconds
    }
  }

  /**
   * Runs until cancelled, or until playback has not started or no track is enabled.
   */
  private suspend fun timeMarchesOnLoop() {
    coroutineScope {
      while (true) {
        ensureActive()
        if (!hasStarted || enabledTracks.isEmpty()) {
          break // nothing to do here
        }

        val nextChangeTime = this@TextTrackCueUpdater.nextChangeTime
        val nextPlaybackDeltaChangeTime = nextChangeTime - player.currentTime.seconds
        // Playback covers this much media time between time updates; a higher playbackRate widens
        // the window proportionally.
        val maxPlaybackDeltaChangeTime = timeUpdateInterval * player.playbackRate

        // While the next change is further away than the window, the loop does not poll per frame;
        // a ZERO or past value gives a negative difference and goes straight to frame-by-frame
        // passes.
        if (nextPlaybackDeltaChangeTime > maxPlaybackDeltaChangeTime) {
          // Wait for the next time update or for a change of the next change time.
          merge(
            player.eventFlow(PlayerEventTypes.TIMEUPDATE),
            nextChangeTimeFlow.filter { it != nextChangeTime }
          ).first()
        } else {
          nextFrame()
          // The job may have been cancelled, for instance by SEEKING, while waiting for the frame.
          ensureActive()
          dispatchCueEvents()
        }
      }
    }
  }

  companion object {
    /**
     * Forward moves smaller than this after a seek still count as normal playback.
     */
    val TIME_MARCHES_ON_SEEK_FUDGE_FACTOR = 100.milliseconds
    val FUDGE_FACTOR = 1.seconds / 6
  }
}
