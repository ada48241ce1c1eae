/*
 * Plays IMA ads under Robolectric. setUp puts a view in an activity and takes that view's internal
 * player's ads and content player registry. It wraps a DummyContentPlayer in an
 * IntegrationContentPlayer with its own LifecycleManager and adds an ImaIntegration to it. Every
 * ad event and four player event types are recorded by name in lists that the tests assert on.
 * VAST tags are temp files passed as file URIs. The ad SDK's progress runs on real time, so
 * waitFor alternates sleeping with advancing the main looper until a condition holds or ten
 * seconds pass.
 */
package com.valsafen.android.internal.ads

import android.app.Activity
import android.os.Looper
import android.view.View
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.valsafen.android.api.ads.OmidFriendlyObstruction
import com.valsafen.android.api.ads.OmidFriendlyObstructionPurpose
import com.valsafen.android.api.ads.ServerSideAdIntegrationHandler
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.event.ads.AdsEvent
import com.valsafen.android.api.event.ads.AdsEventTypes
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.api.source.addescription.GoogleImaAdDescription
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.ads.ima.ImaIntegration
import com.valsafen.android.internal.contentplayer.DummyContentPlayer
import com.valsafen.android.internal.contentplayer.InternalPlayer
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.playerevent.TimeUpdateEventImpl
import com.valsafen.android.internal.playerintegration.IntegrationContentPlayer
import java.io.File
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import resources.R

/**
 * IMA ads on the player's inner parts (behind the licence check): the integrations player over a
 * content player, the view's ads, containers and registry, and the IMA integration added to it.
 */
@RunWith(RobolectricTestRunner::class)
class ImaAdsTest {
    private lateinit var view: ValsaFenView
    private lateinit var lifecycle: LifecycleManager
    private lateinit var content: DummyContentPlayer
    /**
     * NaN until a test sets it. The content player's getDuration returns it, so the content's
     * duration stays unknown until then.
     */
    private var contentDuration = Double.NaN
    private lateinit var player: IntegrationContentPlayer
    private lateinit var ads: AdsImpl
    private lateinit var ima: ImaIntegration
    private val adEvents = mutableListOf<String>()
    private val playerEvents = mutableListOf<String>()

    @Before
    fun setUp() {
        AppContextHelper.createInstance(RuntimeEnvironment.getApplication())
        // Each MediaPlayer the shadow prepares reports 4000 ms with no preparation delay. This
        // matches the 4.0 s the tests expect as the ad's duration.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(4_000, 0) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        view = ValsaFenView(activity)
        activity.setContentView(view)
        val inner = view.player as InternalPlayer
        inner.contentPlayerRegistry.register(ProgressivePlayer.ProgressivePlayerFactory)
        ads = inner.ads as AdsImpl
        lifecycle = LifecycleManager()
        // An anonymous subclass, so the content's duration follows contentDuration as tests change
        // it.
        content = object : DummyContentPlayer() {
            override fun getDuration() = contentDuration
        }
        player = IntegrationContentPlayer(content, lifecycle, ads, inner.contentPlayerRegistry)
        ima = ImaIntegration(view, ImaSdkFactory.getInstance().createImaSdkSettings())
        player.addIntegration(ima)
        AdsEventTypes.ALL.forEach { type -> ads.addEventListener(type) { e: AdsEvent -> adEvents += e.type.name } }
        listOf(PlayerEventTypes.PLAYING, PlayerEventTypes.PAUSE, PlayerEventTypes.DURATIONCHANGE, PlayerEventTypes.TIMEUPDATE)
            .forEach { type -> player.addEventListener(type) { e: PlayerEvent -> playerEvents += e.type.name } }
    }

    @After
    fun tearDown() = ShadowMediaPlayer.resetStaticState()

    private fun waitFor(condition: () -> Boolean) {
        // The deadline is 10 s. The final assertion prints both event lists, so a timeout shows
        // how far playback got.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // The engine reports its progress from a real-time timer: the looper keeps about its pace.
            Thread.sleep(20)
            // Each 20 ms of real sleep advances the looper by 25 ms.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25))
        }
        assertTrue("$adEvents $playerEvents", condition())
    }

    /**
     * The tag holds one linear ad with id ad-1 and a 4 s duration, the same length the shadow
     * reports.
     */
    private fun adTag(): String {
        val vast = File.createTempFile("vast", ".xml")
        vast.writeText(
            """<VAST version="3.0"><Ad id="ad-1"><InLine><Creatives><Creative><Linear><Duration>00:00:04</Duration>
              <MediaFiles><MediaFile type="video/mp4"><![CDATA[https://ads.example/ad-1.mp4]]></MediaFile></MediaFiles>
              </Linear></Creative></Creatives></InLine></Ad></VAST>"""
        )
        return vast.toURI().toString()
    }

    /**
     * Names a file in the temp directory that this code never writes, so loading the tag fails.
     */
    private fun missingTag(): String = File(File.createTempFile("vast", ".xml").parentFile, "missing.xml").toURI().toString()

    private fun setSource(vararg adDescriptions: GoogleImaAdDescription) {
        val source = SourceDescription.Builder(TypedSource.Builder("https://cdn.example/movie.m3u8").build()).ads(*adDescriptions).build()
        player.setSource(source, ValsaFenConfig.Builder().build(), null)
    }

    private fun adLayout(): View = view.findViewById<View>(R.id.theo_ima_container)!!

    @Test
    fun aTagScheduledAtAnOffsetPausesTheContentPlaysItsAdAndResumes() {
        // The offset "00:00:10" places the ad at 10 s of content.
        setSource(GoogleImaAdDescription(adTag(), "00:00:10"))
        player.play()
        // Playing before the offset only plays the content: the content is not paused and no ad
        // event has fired.
        assertFalse(content.isPaused)
        assertEquals(emptyList<String>(), adEvents)

        // The content reaches the ad's offset.
        content.setCurrentTimeInternal(10.0)
        // The current time is set before the event is dispatched, so anything that handles the
        // time update reads 10 s from the content.
        content.dispatchEvent(TimeUpdateEventImpl(Date(), 10.0, null))
        waitFor { "adbegin" in adEvents }
        assertTrue(content.isPaused)
        assertEquals(View.VISIBLE, adLayout().visibility)
        assertTrue(ads.isPlaying)
        assertEquals("ad-1", ads.currentAds.single().id)
        // While the ad plays, the player reports the ad's 4 s duration rather than the content's.
        assertEquals(4.0, player.duration, 0.001)

        // The click adds adclicked at a position that is not fixed, so it is removed before the
        // order of the other events is compared.
        adLayout().performClick()
        waitFor { "adbreakend" in adEvents }
        assertEquals(
            listOf("adbreakready", "adbreakbegin", "adloaded", "adbegin", "adfirstquartile", "admidpoint", "adthirdquartile", "adend", "adbreakend"),
            adEvents - "adclicked",
        )
        assertTrue("adclicked" in adEvents)
        // Only containment is checked, because the player events can repeat and interleave.
        assertTrue(playerEvents.containsAll(listOf("playing", "durationchange", "timeupdate")))
        assertFalse(ads.isPlaying)
        assertFalse(content.isPaused)
        assertEquals(View.GONE, adLayout().visibility)
    }

    @Test
    fun aTagScheduledAtAShareOfTheDurationIsRequestedThereOnceTheDurationIsKnown() {
        // "60%" can only be resolved once the duration is known. At the 100 s set below, it gives
        // 60 s.
        setSource(GoogleImaAdDescription(adTag(), "60%"))
        player.play()
        // At time 0 the duration is still NaN.
        content.dispatchEvent(TimeUpdateEventImpl(Date(), 0.0, null))
        contentDuration = 100.0
        content.setCurrentTimeInternal(59.0)
        content.dispatchEvent(TimeUpdateEventImpl(Date(), 59.0, null))
        // 59 s is before the 60 s point. The fixed sleep and idle give any early ad request time
        // to show before asserting that no event came.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), adEvents)

        content.setCurrentTimeInternal(60.0)
        content.dispatchEvent(TimeUpdateEventImpl(Date(), 60.0, null))
        waitFor { "adbegin" in adEvents }
        assertTrue(content.isPaused)
    }

    @Test
    fun thePlayersAdsRunServerSideIntegrationsOnTheSourceAndScheduleSkipAndMeasureClientSideAdsUntilDestroyed() {
        val rewritten = SourceDescription.Builder(TypedSource.Builder("https://cdn.example/with-ads.m3u8").build()).build()
        val chained = SourceDescription.Builder(TypedSource.Builder("https://cdn.example/with-more-ads.m3u8").build()).build()
        ads.registerServerSideIntegration("ssai") {
            object : ServerSideAdIntegrationHandler {
                override suspend fun setSource(source: SourceDescription): SourceDescription = rewritten
            }
        }
        // The throwing factory produces the single aderror asserted below. The other two factories
        // add no ad event.
        ads.registerServerSideIntegration("broken") { throw IllegalStateException("no handler") }
        // Each integration takes the source as the one before it left it.
        ads.registerServerSideIntegration("chained") {
            object : ServerSideAdIntegrationHandler {
                /**
                 * Returns chained only when given the source that ssai returned, so reaching
                 * chained shows the handlers ran in order.
                 */
                override suspend fun setSource(source: SourceDescription): SourceDescription = if (source === rewritten) chained else source
            }
        }
        assertEquals(listOf("aderror"), adEvents)
        // No ad descriptions: only the server-side handlers change the source.
        setSource()
        waitFor { content.source === chained }

        // An obstruction added before IMA has a display container is registered with the one built later.
        val controls = View(view.context)
        ads.omid.addFriendlyObstruction(OmidFriendlyObstruction(controls, OmidFriendlyObstructionPurpose.VIDEO_CONTROLS, "controls"))
        ads.schedule(GoogleImaAdDescription(adTag(), null))
        waitFor { "adbegin" in adEvents }
        assertTrue(ads.isPlaying)
        assertEquals(listOf("ad-1"), ads.currentAds.map { it.id })
        // Private fields are read by reflection to reach the SDK's display container.
        val controller = field(ima, "adsController")
        val container = field(controller, "adDisplayContainer") as AdDisplayContainer
        assertEquals(listOf(controls), container.friendlyObstructions.map { it.view })
        // Removing the obstructions from omid removes them from the IMA container as well.
        ads.omid.removeAllFriendlyObstructions()
        assertTrue(container.friendlyObstructions.isEmpty())

        // A skip ends the break with adskip and no adend, and the content resumes.
        ads.skip()
        waitFor { "adbreakend" in adEvents }
        assertTrue("adskip" in adEvents)
        assertFalse("adend" in adEvents)
        assertFalse(ads.isPlaying)
        assertFalse(content.isPaused)

        var destroyed = false
        // destroy calls its callback when it has finished, which waitFor polls for.
        ads.destroy { destroyed = true }
        waitFor { destroyed }
    }

    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).let { it.isAccessible = true; it.get(owner) }

    @Test
    fun duringAnAdThePlayerReportsAndControlsTheAdAndFollowsTheActivityAndFullScreen() {
        // "start" makes the ad a pre-roll.
        setSource(GoogleImaAdDescription(adTag(), "start"))
        // Play at a pre-roll waits for the ad: the content stays paused.
        player.play()
        assertTrue(content.isPaused)
        waitFor { "adbegin" in adEvents && player.currentTime > 0.5 }
        // The player's time follows the ad while the content stays at 0.
        assertEquals(0.0, content.currentTime, 0.0)
        assertEquals(4.0, player.duration, 0.001)
        assertFalse(player.isPaused)
        player.volume = 0.3
        player.isMuted = true
        assertEquals(0.3, player.volume, 0.001)
        assertTrue(player.isMuted)

        player.pause()
        waitFor { "pause" in playerEvents }
        assertTrue(player.isPaused)
        assertTrue(content.isPaused)
        // One second of looper time while paused must leave the ad's time unchanged.
        val time = player.currentTime
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals(time, player.currentTime, 0.0)
        playerEvents.clear()
        player.play()
        waitFor { "playing" in playerEvents && player.currentTime > time }
        assertFalse(player.isPaused)

        // The activity pausing pauses the ad; it stays paused when the activity resumes.
        lifecycle.onActivityPause()
        assertTrue(player.isPaused)
        lifecycle.onActivityResume()
        assertTrue(player.isPaused)
        player.play()
        // Full screen changes resume the ad that plays.
        view.fullScreenManager.requestFullScreen()
        val before = player.currentTime
        // Either outcome counts, because the ad can end before its time is read again.
        waitFor { player.currentTime > before || "adend" in adEvents }
        assertFalse(player.isPaused)
        waitFor { "adbreakend" in adEvents }
        assertFalse(content.isPaused)
        // After the break, the player's time is the content's again, which is still 0.
        assertEquals(0.0, player.currentTime, 0.0)
    }

    @Test
    fun aTagThatFailsToLoadIsAnAdsErrorAndTheContentPlays() {
        // The failing pre-roll holds the content paused until aderror, and then the content plays.
        setSource(GoogleImaAdDescription(missingTag(), "start"))
        player.play()
        assertTrue(content.isPaused)
        waitFor { "aderror" in adEvents }
        assertFalse(content.isPaused)
        assertFalse(ads.isPlaying)
    }

    @Test
    fun aTagThatFailsToLoadLetsTheQueuedTagLoadAndLeavesThePlayingAdAlone() {
        setSource(GoogleImaAdDescription(missingTag(), "start"), GoogleImaAdDescription(adTag(), "start"))
        player.play()
        waitFor { "adbegin" in adEvents }
        // The error count so far, so the later wait can detect a new error.
        val errors = adEvents.count { it == "aderror" }
        assertTrue(errors > 0)

        // A failing tag scheduled during the ad adds an error but leaves the playing ad and the
        // paused content as they are.
        ads.schedule(GoogleImaAdDescription(missingTag(), null))
        waitFor { adEvents.count { it == "aderror" } > errors }
        assertTrue(ads.isPlaying)
        assertTrue(content.isPaused)
        waitFor { "adbreakend" in adEvents }
        assertFalse(content.isPaused)
    }

    @Test
    fun aNewSourceSetWhileATagLoadsHasItsOwnTagLoaded() {
        setSource(GoogleImaAdDescription(adTag(), "start"))
        // A second source is set while the first source's tag may still be loading.
        setSource(GoogleImaAdDescription(adTag(), "start"))
        player.play()
        waitFor { "adbegin" in adEvents }
    }
}
