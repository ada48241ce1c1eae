/*
 * Runs a player view whose licence is checked against a local licence server and follows the
 * failure through to its end. That end is a single licence error event, the error message stored
 * on the player, an error engine in place of playback, and an analytics report to the same server.
 * The test then sets a source and checks that the source's own licence check fails the same way.
 * The analytics address reaches the player through application meta-data written in setUp.
 */
package com.valsafen.android.api

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.event.player.ErrorEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.contentplayer.ErrorContentPlayer
import com.valsafen.android.internal.contentplayer.SwitchingPlayer
import com.valsafen.android.internal.license2.LicenseException
import com.valsafen.android.internal.player.PlayerImpl
import licenseserver.LicenseServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerStartTest {
    private lateinit var server: LicenseServer
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The same server also collects analytics reports, which the test reads through reports().
        server = LicenseServer(0)
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The manifest's analytics setting, pointed at this test's server.
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName)
            .applicationInfo!!.metaData = Bundle().apply { putString("VALSAFEN_ANALYTICS_URL", server.analyticsUrl()) }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Idles the main looper every 20 ms until done holds or 10 seconds pass. A timeout does not
     * throw, so the assertions that follow report it.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun thePlayerOfAViewEndsInvalidatedWithItsLicenceError() {
        val view = ValsaFenView(activity, ValsaFenConfig.Builder().license("any licence").licenseUrl(server.licenseUrl()).build())
        activity.setContentView(view)
        val errors = mutableListOf<ErrorEvent>()
        view.player.addEventListener(PlayerEventTypes.ERROR) { errors.add(it) }

        // The test needs both the error event and the server's record of the refused licence
        // before it asserts anything.
        idleUntil { errors.isNotEmpty() && server.reports().any { "License not issued" in it } }

        assertEquals(1, errors.size)
        val error = errors[0].errorObject
        assertTrue(error is LicenseException)
        assertEquals(ErrorCode.LICENSE_ERROR, error.code)
        assertEquals(error.message, view.player.error)
        // The switching player is kept here, so the check after the new source looks at this same
        // instance.
        val switching = (view.player as PlayerImpl).contentPlayer.routableIntegrations.last().backingPlayer as SwitchingPlayer
        assertTrue(switching.player is ErrorContentPlayer)
        // The licence error reaches analytics as an invalid-licence event (type 3).
        assertTrue(server.reports().any { it.contains("[0,3,") && it.contains(error.message!!) })

        // A source set afterwards gets an engine again, and its own licence check invalidates it.
        view.player.source = SourceDescription.Builder(TypedSource.Builder("http://127.0.0.1:1/a.mp3").type(SourceType.MP3).build()).build()
        idleUntil { errors.any { it.errorObject.message == "No valid player license for the source" } }
        assertTrue(errors.any { it.errorObject.message == "No valid player license for the source" })
        assertTrue(switching.player is ErrorContentPlayer)
    }
}
