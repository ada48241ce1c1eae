/*
 * Checks the analytics reports a player sends to a local LicenseServer. Its analytics URL is put
 * in the app's manifest meta-data before the view is built. The test dispatches the player's
 * events itself, then polls the server's reports. Each report is parsed as JSON with an events
 * array of arrays, where index 1 holds the type: 1 for impressions, 2 for errors as the filters
 * use them.
 */
package com.valsafen.android.internal.analytics

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.google.gson.JsonParser
import com.valsafen.android.api.ValsaFenView
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.player.PlayerImpl
import com.valsafen.android.internal.playerevent.PlayerErrorEvent
import com.valsafen.android.internal.playerevent.PlayingEventImpl
import com.valsafen.android.internal.playerevent.SourceChangeEventImpl
import licenseserver.LicenseServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class PlaybackAnalyticsTest {
    private lateinit var server: LicenseServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        server = LicenseServer(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Sets the meta-data on the package info that Robolectric serves, before the player that
        // reads it is created.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("VALSAFEN_ANALYTICS_URL", server.analyticsUrl()) }
    }

    @After
    fun tearDown() = server.stop()

    /** The events of every report received, as [sequence, type, time, ...] arrays. */
    private fun reportedEvents() = server.reports().flatMap { report ->
        JsonParser.parseString(report).asJsonObject.getAsJsonArray("events").map { it.asJsonArray }
    }

    @Test
    fun anImpressionOnTheFirstPlayingAfterASourceChangeAndAnErrorOnError() {
        val player = ValsaFenView(activity).player as PlayerImpl
        // Takes the host's port from the license URL, so the media URL points at the same local
        // server.
        val src = "http://127.0.0.1:${server.licenseUrl().substringAfter("127.0.0.1:").substringBefore('/')}/a.mp3"
        player.setSource(SourceDescription.Builder(TypedSource.Builder(src).type(SourceType.MP3).build()).build())
        // The engine's own source change may come later; the player's events stand in for playback.
        player.dispatchEvent(SourceChangeEventImpl(Date(), player.source))
        player.dispatchEvent(PlayingEventImpl(Date(), 0.0))
        // A second playing without a new source change must not add an impression.
        player.dispatchEvent(PlayingEventImpl(Date(), 1.0))
        player.dispatchEvent(PlayerErrorEvent(Date(), ValsaFenException(ErrorCode.MEDIA_DECODE_ERROR, "decode failed")))
        // A second source change arms the impression again.
        player.dispatchEvent(SourceChangeEventImpl(Date(), player.source))
        player.dispatchEvent(PlayingEventImpl(Date(), 0.0))

        val end = System.currentTimeMillis() + 10_000
        // Idles the main looper between checks so queued sending can run, until the error report
        // arrives or 10 s pass.
        while (reportedEvents().none { it[1].asInt == 2 && it.last().asString == "decode failed" } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }

        val impressions = reportedEvents().filter { it[1].asInt == 1 }
        // Index 3 of each impression holds the source URL: one impression for each source change.
        assertEquals(listOf(src, src), impressions.map { it[3].asString })
        val error = reportedEvents().single { it[1].asInt == 2 && it.last().asString == "decode failed" }
        assertEquals(0L, error[3].asLong)
        val impressionReport = server.reports().map { JsonParser.parseString(it).asJsonObject }
            .first { report -> report.getAsJsonArray("events").any { it.asJsonArray[1].asInt == 1 } }
        // The report with an impression carries the MP3 source's MIME type.
        assertEquals("audio/mpeg", impressionReport.get("mimeType").asString)
    }
}
