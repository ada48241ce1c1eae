/*
 * Checks the two wrappers that pass AdsImpl events to an AdEventDispatcher. Events are dispatched
 * straight into the AdsImpl of a real player's view. The test dispatcher records each ad event as
 * "type id" and each break event as "type offset adcount", in the order they arrive.
 */
package com.valsafen.android.internal.ads.wrapper

import android.app.Activity
import com.google.ads.interactivemedia.v3.api.AdError
import com.google.ads.interactivemedia.v3.api.AdPodInfo
import com.google.ads.interactivemedia.v3.api.CuePoint
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.ads.Ad
import com.valsafen.android.api.ads.AdBreak
import com.valsafen.android.api.ads.dai.GoogleDaiIntegration
import com.valsafen.android.api.ads.ima.GoogleImaAdEventType
import com.valsafen.android.api.ads.wrapper.AdEventDispatcher
import com.valsafen.android.api.event.EventType
import com.valsafen.android.api.event.ads.AdIntegrationKind
import com.valsafen.android.api.player.Player
import com.valsafen.android.internal.adevents.AdBreakBeginEvent
import com.valsafen.android.internal.adevents.AdCompletedEvent
import com.valsafen.android.internal.adevents.AdStartedEvent
import com.valsafen.android.internal.ads.AdsImpl
import com.valsafen.android.internal.ads.ima.ImaAd
import com.valsafen.android.internal.ads.ima.ImaAdBreak
import com.valsafen.android.internal.ads.ima.ImaAdEvent
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.google.ads.interactivemedia.v3.api.Ad as ImaSdkAd

@RunWith(RobolectricTestRunner::class)
class AdsWrappersTest {
    private lateinit var player: Player
    private lateinit var ads: AdsImpl
    private val dispatched = mutableListOf<String>()
    private val dispatcher = object : AdEventDispatcher {
        override fun dispatchAdEvent(type: EventType<*>, ad: Ad?, data: Map<String?, String?>?, error: AdError?) {
            // An event without an ad records the id as null.
            dispatched += "$type ${ad?.id}"
        }

        override fun dispatchAdBreakEvent(type: EventType<*>, adBreak: AdBreak?, data: Map<String?, String?>?, error: AdError?) {
            dispatched += "$type ${adBreak?.timeOffset} ${adBreak?.ads?.size}"
        }
    }

    @Before
    fun setUp() {
        player = ValsaFenView(Robolectric.buildActivity(Activity::class.java).setup().get()).player
        ads = player.ads as AdsImpl
    }

    private fun imaAd(id: String, position: Int) =
        ImaAd(ImaSdkAd(id, 15.0, AdPodInfo(position, 2, 10.0, 30.0), arrayOf()), ImaAdBreak(10, AdIntegrationKind.GOOGLE_IMA), AdIntegrationKind.GOOGLE_IMA)

    @Test
    fun theAdsApiAdapterPassesOnAdAndAdBreakEventsUntilItsListenersAreRemoved() {
        val adapter = AdsApiWrapperAdapter(player, dispatcher)
        val ad = imaAd("a1", 1)
        // Recorded as "adbreakbegin 10 0": the new break holds no ads.
        ads.dispatchEvent(AdBreakBeginEvent(Date(), ad.adBreak))
        ads.dispatchEvent(AdStartedEvent(Date(), ad))
        // An IMA event is neither about one ad nor an ad break: it is not passed on.
        ads.dispatchEvent(ImaAdEvent(GoogleImaAdEventType.STARTED, ad, null))
        // After the listeners are removed, the completed event is not recorded.
        adapter.removeAllListeners()
        ads.dispatchEvent(AdCompletedEvent(Date(), ad))
        assertEquals(listOf("adbreakbegin 10 0", "adbegin a1"), dispatched)
    }

    @Test
    fun theDaiWrapperRebuildsTheBreakOfTheCuePointAndItsAdsFromImaEvents() {
        val dai = object : GoogleDaiIntegration {
            override fun getType() = IntegrationType.GOOGLE_DAI
            override fun getCuePoints() = listOf(CuePoint(10_000, 40_000))
        }
        val wrapper = DaiAdsWrapper(player, dai, dispatcher)
        // On a cue point change the wrapper builds its breaks from getCuePoints, here one.
        ads.dispatchEvent(ImaAdEvent(GoogleImaAdEventType.CUEPOINTS_CHANGED, null, null))
        val first = imaAd("a1", 1)
        val second = imaAd("a2", 2)
        listOf(GoogleImaAdEventType.STARTED to first, GoogleImaAdEventType.FIRST_QUARTILE to first, GoogleImaAdEventType.COMPLETED to first,
            GoogleImaAdEventType.STARTED to second, GoogleImaAdEventType.SKIPPED to second, GoogleImaAdEventType.AD_BREAK_ENDED to null)
            .forEach { (type, ad) -> ads.dispatchEvent(ImaAdEvent(type, ad, null)) }
        // The break start is recorded before the first STARTED and reports two ads, and the break
        // end reports the same break.
        assertEquals(
            listOf("AD_BREAK_STARTED 10 2", "STARTED a1", "FIRST_QUARTILE a1", "COMPLETED a1", "STARTED a2", "SKIPPED a2", "AD_BREAK_ENDED 10 2"),
            dispatched,
        )
        assertEquals(1, wrapper.adBreaks.size)

        wrapper.release()
        // After release, events reach the dispatcher no more, so the count stays at 7.
        ads.dispatchEvent(ImaAdEvent(GoogleImaAdEventType.STARTED, first, null))
        assertEquals(7, dispatched.size)
    }
}
