/*
 * Tests the Cast integration against the Cast framework in a Robolectric activity. Setup creates
 * the app context and GlobalCast, then has a local DummyContentPlayer, wrapped in an
 * IntegrationContentPlayer, playing an HLS source at 42 s and rate 1.5. Tests build integrations
 * that reach the player through a PlayerChromecastRouter, pick a receiver in the chooser dialog,
 * and then check what the receiver's RemoteMediaClient was given against what the player reports
 * and dispatches. Separate tests cover the factory's preconditions, the track monitor and the
 * ended state, and teardown destroys every integration and ends the session.
 */
package com.valsafen.android.internal.cast

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.widget.ListView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.MediaTrack
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.cast.CastConfiguration
import com.valsafen.android.api.cast.CastIntegrationFactory
import com.valsafen.android.api.cast.CastStrategy
import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.cast.chromecast.ErrorCode
import com.valsafen.android.api.cast.chromecast.PlayerCastState
import com.valsafen.android.api.event.chromecast.ChromecastEventTypes
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TextTrackDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.metadata.ChromecastMetadataDescription
import com.valsafen.android.api.source.metadata.ChromecastMetadataType
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.cast2.GlobalChromecastImpl
import com.valsafen.android.internal.contentplayer.ContentPlayerRegistry
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.playerevent.LoadedMetadataEventImpl
import com.valsafen.android.internal.playerintegration.IntegrationContentPlayer
import com.valsafen.android.internal.router.PlayerChromecastRouter
import licenseserver.LicenseServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.time.Duration
import java.util.Date

/**
 * Only its class name is used, written into the app's metadata by the factory test as the options
 * provider.
 */
class TestOptionsProvider : OptionsProvider

@RunWith(RobolectricTestRunner::class)
class CastTest {
    private lateinit var activity: Activity
    private lateinit var castContext: CastContext
    /**
     * Every integration the tests build is kept here so tearDown can destroy it.
     */
    private val integrations = mutableListOf<ChromecastIntegration>()
    private val config = ValsaFenConfig.Builder().build()
    private val source = SourceDescription.Builder(TypedSource.Builder("https://media.test/movie.m3u8").type(SourceType.HLS).build())
        .textTracks(
            TextTrackDescription("https://media.test/en.vtt", "English", "en", null, false),
            TextTrackDescription("https://media.test/fr.vtt", "Français", "fr", null, false),
        )
        .metadata(ChromecastMetadataDescription(null, ChromecastMetadataType.MOVIE, "The movie", null, "2020-05-01", null))
        .build()

    /** The local content player: a source playing at 42 s of 120 s, rate 1.5. */
    private var localDuration = 120.0
    /**
     * Duration is read from localDuration, so a test can make the source live by setting it before
     * casting.
     */
    private val content = object : DummyContentPlayer() {
        override fun getDuration(): Double = localDuration
    }
    /**
     * player.player is the content player while playing locally and a ChromecastPlayer while
     * casting; tests check which one it is with assertSame and is.
     */
    private val player = IntegrationContentPlayer(content, LifecycleManager(), AdsImpl(), ContentPlayerRegistry())
    /**
     * Names of the connection callbacks in call order, so tests can assert start, leave, join and
     * stop sequences.
     */
    private val callbacks = mutableListOf<String>()

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppContextHelper.createInstance(activity.application)
        GlobalCast.init(activity)
        castContext = CastContext.getSharedInstance(activity)
        // The local time, rate and playing state set here are what starting a cast hands over to
        // the receiver.
        content.setSource(source, config, null)
        content.currentTime = 42.0
        content.playbackRate = 1.5
        content.play()
    }

    @After
    fun tearDown() {
        integrations.forEach { it.destroy() }
        // Ending the session with true also stops the receiver's media, and idle() runs the posted
        // callbacks so the next test starts disconnected.
        castContext.sessionManager.endCurrentSession(true)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The !! fails the test if no cast session is connected.
     */
    private fun receiver(): RemoteMediaClient = castContext.sessionManager.currentCastSession!!.remoteMediaClient

    private fun castIntegration(strategy: CastStrategy): ChromecastIntegration {
        val integration = ChromecastIntegration(CastConfiguration.Builder().castStrategy(strategy).build())
        integrations.add(integration)
        integration.setup(PlayerChromecastRouter(player) { player.setSource(it, config, null) })
        integration.setConnectionCallback(object : ChromecastConnectionCallback {
            // Each callback records its name and returns null.
            override fun onStart(sourceDescription: SourceDescription?) = null.also { callbacks.add("start") }
            override fun onJoin(sourceDescription: SourceDescription?) = null.also { callbacks.add("join") }
            override fun onLeave(sourceDescription: SourceDescription?) = null.also { callbacks.add("leave") }
            override fun onStop(sourceDescription: SourceDescription?) = null.also { callbacks.add("stop") }
        })
        return integration
    }

    /** The user picks the receiver in the chooser shown on the resumed activity. */
    private fun pickReceiver() {
        idle()
        val chooser = ShadowDialog.getLatestDialog()
        assertTrue(chooser.isShowing)
        // Clicking position 0 picks the first receiver in the chooser's list.
        chooser.findViewById<ListView>(android.R.id.list)!!.performItemClick(null, 0, 0)
        idle()
    }

    @Test
    fun theFactoryMakesAnIntegrationOnlyWithCastingEnabledAProviderAndPlayServices() {
        // The view needs a licence URL, so a local LicenseServer serves it and is stopped in
        // finally.
        val server = LicenseServer(0)
        try {
            val view = ValsaFenView(activity, ValsaFenConfig.Builder().license("any").licenseUrl(server.licenseUrl()).build())
            val manual = CastConfiguration.Builder().build()
            val packages = shadowOf(activity.packageManager)
            val appInfo = packages.getInternalMutablePackageInfo(activity.packageName).applicationInfo!!

            // The three null results come in order: without the options provider metadata, then
            // without the Play Services package, then with casting DISABLED; only the fourth call,
            // with both present and MANUAL, makes an integration.
            assertNull(CastIntegrationFactory.createCastIntegration(view, manual))
            appInfo.metaData = Bundle().apply {
                putString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME", TestOptionsProvider::class.java.name)
            }
            assertNull(CastIntegrationFactory.createCastIntegration(view, manual))
            packages.installPackage(android.content.pm.PackageInfo().apply { packageName = "com.google.android.gms" })
            assertNull(CastIntegrationFactory.createCastIntegration(view, CastConfiguration.Builder().castStrategy(CastStrategy.DISABLED).build()))
            val integration = CastIntegrationFactory.createCastIntegration(view, manual)!!
            assertEquals(CastStrategy.MANUAL, integration.castStrategy)

            // One warning is logged per refusal, in the same order as the three null results.
            val warnings = ShadowLog.getLogsForTag("CastIntegration").map { it.msg }
            assertEquals(3, warnings.size)
            assertTrue(warnings[0].contains("OptionsProvider"))
            assertTrue(warnings[1].contains("GooglePlayServices"))
            assertTrue(warnings[2].contains("DISABLED"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun startMovesPlaybackToTheReceiverWhichAnswersThePlayerAndReportsBack() {
        val integration = castIntegration(CastStrategy.MANUAL)
        val states = mutableListOf<PlayerCastState>()
        integration.addEventListener(ChromecastEventTypes.STATECHANGE) { states.add(it.state) }
        val events = mutableListOf<String>()
        player.addAllEventListener { events.add(it.type.name) }

        integration.start()
        pickReceiver()

        // Exactly two state events are expected, CONNECTING then CONNECTED.
        assertEquals(listOf(PlayerCastState.CONNECTING, PlayerCastState.CONNECTED), states)
        assertTrue(integration.isCasting)
        assertEquals("Living room receiver", integration.receiverName)
        assertEquals(listOf("start"), callbacks)
        // The local player is paused when the receiver takes over.
        assertTrue(content.isPaused)
        assertTrue(player.player is ChromecastPlayer)
        // The receiver got the media with its metadata, text tracks, start time and rate.
        val media = receiver().mediaInfo!!
        assertEquals("https://media.test/movie.m3u8", media.contentId)
        assertEquals("application/x-mpegurl", media.contentType)
        // The 120 s local duration reaches the receiver in milliseconds, as 120 000.
        assertEquals(120_000L, media.streamDuration)
        assertEquals("The movie", media.metadata.getString("com.google.android.gms.cast.metadata.TITLE"))
        assertEquals(listOf("en", "fr"), media.mediaTracks.map { it.language })
        // The position is in milliseconds, so dividing by 1000 compares it with the 42 s handed
        // over, within 0.1 s.
        assertEquals(42.0, receiver().approximateStreamPosition / 1000.0, 0.1)
        assertEquals(1.5, receiver().mediaStatus!!.playbackRate, 0.0)
        assertTrue(receiver().isPlaying)
        // The player's source, time and state come from the receiver, and its calls go there.
        assertEquals("https://media.test/movie.m3u8", player.source!!.sources[0].src)
        assertFalse(player.isPaused)
        // These events reach the player from the receiver's status, not from the local content
        // player.
        assertTrue(events.containsAll(listOf("loadedmetadata", "canplaythrough", "playing", "ratechange", "durationchange")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Two seconds at rate 1.5 move playback 3 s, so 42 + 2 × 1.5 = 45.
        assertEquals(45.0, player.currentTime, 0.1)
        events.clear()
        player.pause()
        idle()
        assertFalse(receiver().isPlaying)
        assertTrue(player.isPaused)
        // Pausing must dispatch pause and must not be followed by a playing event.
        assertTrue(events.contains("pause") && !events.contains("playing"))
        player.currentTime = 100.0
        player.volume = 0.25
        idle()
        // The 100 s seek reaches the receiver as 100 000 ms.
        assertEquals(100_000L, receiver().approximateStreamPosition)
        assertEquals(0.25, player.volume, 0.0)
        assertTrue(events.containsAll(listOf("seeking", "seeked", "volumechange")))
    }

    @Test
    fun aLiveSourceIsCastAsLive() {
        // An infinite local duration is what makes the cast media LIVE rather than buffered.
        localDuration = Double.POSITIVE_INFINITY
        castIntegration(CastStrategy.MANUAL).start()
        pickReceiver()

        assertEquals(MediaInfo.STREAM_TYPE_LIVE, receiver().mediaInfo!!.streamType)
        assertEquals(Double.POSITIVE_INFINITY, player.duration, 0.0)
    }

    @Test
    fun autoJoinsTheRunningSessionAndTracksAreChosenOnTheReceiver() {
        // Another sender already casts a movie with two audio tracks, a video track and subtitles.
        castContext.connect(castContext.device)
        // Track ids 1 to 4 are referred to by number below, and only id 1, English audio, is made
        // active.
        val tracks = listOf(
            MediaTrack.Builder(1, MediaTrack.TYPE_AUDIO).setLanguage("en").setName("English").build(),
            MediaTrack.Builder(2, MediaTrack.TYPE_AUDIO).setLanguage("de").setName("Deutsch").build(),
            MediaTrack.Builder(3, MediaTrack.TYPE_VIDEO).setName("HD").build(),
            MediaTrack.Builder(4, MediaTrack.TYPE_TEXT).setLanguage("nl").setName("Nederlands").setSubtype(MediaTrack.SUBTYPE_SUBTITLES).build(),
        )
        receiver().load(MediaLoadRequestData.Builder().setMediaInfo(MediaInfo.Builder("https://media.test/other.mpd").setMediaTracks(tracks).setStreamDuration(60_000).build()).build())
        receiver().setActiveMediaTracks(longArrayOf(1))
        idle()

        val integration = castIntegration(CastStrategy.AUTO)
        idle()

        // AUTO joins during setup, before the app can set a connection callback.
        assertEquals(PlayerCastState.CONNECTED, integration.state)
        val cast = player.player as ChromecastPlayer
        assertEquals("https://media.test/other.mpd", receiver().mediaInfo!!.contentId)
        // Audio and video tracks are split by type and keep the receiver's order; English is
        // enabled because id 1 is active.
        assertEquals(listOf("English", "Deutsch"), cast.audioTracks.map { it.label })
        assertTrue(cast.audioTracks.first().isEnabled)
        assertEquals(listOf("HD"), cast.videoTracks.map { it.label })
        // The text track starts DISABLED because its id 4 is not among the active ids.
        assertEquals(TextTrackMode.DISABLED, cast.textTracks.first().mode)

        val changes = mutableListOf<String>()
        cast.audioTracks.addEventListener(com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes.TRACKLISTCHANGE) {
            changes.add(it.track.label)
        }
        // Enabling the second audio track should replace English, since the expected active ids
        // hold only one audio id.
        cast.audioTracks.last().isEnabled = true
        cast.videoTracks.first().isEnabled = true
        cast.textTracks.first().mode = TextTrackMode.SHOWING
        idle()

        // The active ids become 2 (Deutsch audio), 3 (HD video) and 4 (Nederlands text).
        assertEquals(listOf(2L, 3L, 4L), receiver().mediaStatus!!.activeTrackIds.toList())
        assertTrue(cast.audioTracks.last().isEnabled)
        assertEquals(TextTrackMode.SHOWING, cast.textTracks.first().mode)
        // Only the newly enabled track is reported; English being turned off adds no change entry.
        assertEquals(listOf("Deutsch"), changes)
    }

    @Test
    fun leaveAndStopReturnToTheLocalPlayerAndErrorsAndLifecycleReachTheIntegration() {
        val integration = castIntegration(CastStrategy.MANUAL)
        val states = mutableListOf<PlayerCastState>()
        integration.addEventListener(ChromecastEventTypes.STATECHANGE) { states.add(it.state) }
        val errors = mutableListOf<ErrorCode>()
        integration.addEventListener(ChromecastEventTypes.ERROR) { errors.add(it.error.errorCode) }
        integration.start()
        pickReceiver()
        val cast = player.player as ChromecastPlayer
        player.currentTime = 80.0
        idle()

        // While the activity is paused the cast player hears nothing from the receiver.
        val events = mutableListOf<String>()
        cast.addAllEventListener { events.add(it.type.name) }
        integration.onTPVActivityPause()
        receiver().pause()
        idle()
        assertTrue(events.isEmpty())
        integration.onTPVActivityResume()
        idle()
        // After resuming, the cast player reports the receiver's pause that it missed while the
        // activity was paused.
        assertTrue(events.contains("pause"))

        // A source the receiver can't load comes back as a cast error.
        cast.setSource(SourceDescription.Builder(TypedSource.Builder("").build()).build(), config, null)
        idle()
        // The failed load gives exactly one error event, and integration.error keeps that same
        // error code.
        assertEquals(listOf(ErrorCode.LOAD_MEDIA_FAILED), errors)
        assertEquals(ErrorCode.LOAD_MEDIA_FAILED, integration.error!!.errorCode)

        // Leaving keeps the receiver playing; the local player takes over where it was.
        integration.leave()
        idle()
        // The wrapper goes back to the very same content player object.
        assertSame(content, player.player)
        assertEquals(listOf("start", "leave"), callbacks)
        // After leaving, casting stays available and the last state is AVAILABLE.
        assertEquals(PlayerCastState.AVAILABLE, states.last())
        assertEquals("https://media.test/movie.m3u8", content.source!!.sources[0].src)
        assertEquals(80.0, content.currentTime, 0.01)
        assertFalse(integration.isCasting)

        // Joining again and stopping ends the receiver's media too.
        integration.join()
        pickReceiver()
        assertTrue(player.player is ChromecastPlayer)
        integration.stop()
        idle()
        assertSame(content, player.player)
        assertEquals(listOf("start", "leave", "join", "stop"), callbacks)
        // stop() ends the session, and connecting again shows the receiver has no media, so its
        // media was stopped and not just left.
        assertNull(castContext.sessionManager.currentCastSession)
        castContext.connect(castContext.device)
        assertNull(receiver().mediaInfo)
    }

    @Test
    fun globalChromecastStartsASessionThroughTheChooserAndStopsIt() {
        // The global instance opens the same chooser as an integration, with no player involved.
        GlobalChromecastImpl.instance.startSession()
        pickReceiver()
        assertEquals(com.google.android.gms.cast.framework.CastState.CONNECTED, castContext.castState)
        receiver().load(MediaLoadRequestData.Builder().setMediaInfo(MediaInfo.Builder("https://media.test/movie.m3u8").build()).build())

        GlobalChromecastImpl.instance.stopSession()
        idle()
        assertNull(castContext.sessionManager.currentCastSession)
        assertEquals(com.google.android.gms.cast.framework.CastState.NOT_CONNECTED, castContext.castState)
        // Connecting again shows that stopSession also cleared the receiver's media.
        castContext.connect(castContext.device)
        assertNull(receiver().mediaInfo)
    }

    @Test
    fun theTrackMonitorShowsTheReceiversTextTrackOnceAndStopsListeningWhenAsked() {
        castContext.connect(castContext.device)
        val nl = MediaTrack.Builder(4, MediaTrack.TYPE_TEXT).setLanguage("nl").setName("Nederlands").setSubtype(MediaTrack.SUBTYPE_SUBTITLES).build()
        receiver().load(MediaLoadRequestData.Builder().setMediaInfo(MediaInfo.Builder("https://media.test/other.mpd").setMediaTracks(listOf(nl)).build()).build())
        idle()
        // The adapter keeps the mode in a var, so local.mode reads back exactly what the monitor
        // sets.
        val local = TextTrackImpl(language = "nl", adapter = object : TextTrackImpl.Adapter {
            var current = TextTrackMode.DISABLED
            override fun getMode() = current
            override fun setMode(mode: TextTrackMode) { current = mode }
        })
        content.textTracks.addTrack(local)
        val monitor = CastTrackMonitor(content, receiver())
        monitor.loadTracks()
        // Id 4 is the receiver's Nederlands text track, marked active so the monitor should show
        // the local track with the same language.
        monitor.updateActiveTrackIds(longArrayOf(4))
        // This dispatches a LOADEDMETADATA event on the content player, as a local media load
        // would.
        val loadedMetadata = { content.dispatchEvent(LoadedMetadataEventImpl(PlayerEventTypes.LOADEDMETADATA, Date(), 0.0)) }

        // Stopped before the media loads, the monitor leaves the local tracks alone.
        monitor.listenForLoadedMetadata()
        monitor.stopListening()
        loadedMetadata()
        assertEquals(TextTrackMode.DISABLED, local.mode)

        // The first load shows the receiver's text track; a later load keeps the user's choice.
        monitor.listenForLoadedMetadata()
        loadedMetadata()
        assertEquals(TextTrackMode.SHOWING, local.mode)
        local.mode = TextTrackMode.DISABLED
        loadedMetadata()
        // The later load leaves the user's DISABLED choice in place; the track is shown only on
        // the first load.
        assertEquals(TextTrackMode.DISABLED, local.mode)
    }

    @Test
    fun mediaThatEndsOnTheReceiverAgainAfterAReplayEndsAgain() {
        val calls = mutableListOf<String>()
        // The proxy records each dispatcher call by method name and returns null from every call.
        val dispatcher = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(ChromecastEventsDispatcher::class.java)
        ) { _, method, _ -> calls.add(method.name); null } as ChromecastEventsDispatcher
        val state = ChromecastPlayerState(dispatcher)
        // Two rounds check that PLAYING clears isFinished, so a replay that finishes again
        // dispatches onEnded again: 1 call after round 1, 2 after round 2.
        for (round in 1..2) {
            state.updatePlayerState(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE)
            assertFalse(state.isFinished)
            state.updatePlayerState(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED)
            assertEquals(round, calls.count { it == "onEnded" })
            assertTrue(state.isFinished)
        }
    }
}
