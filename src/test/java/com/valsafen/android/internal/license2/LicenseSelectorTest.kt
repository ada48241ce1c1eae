/*
 * Checks that LicenseSelector refuses every configuration tried here, each with its own message,
 * and that a source license can't be selected without a player license. refusal() runs
 * selectPlayerLicense in runBlocking and returns the LicenseException message, failing the test if
 * a license comes back.
 */
package com.valsafen.android.internal.license2

import com.valsafen.android.api.ValsaFenConfig
import kotlinx.coroutines.runBlocking
import licenseserver.LicenseServer
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenseSelectorTest {
    private fun refusal(config: ValsaFenConfig): String = runBlocking {
        try {
            LicenseSelector(config).selectPlayerLicense()
            // fail throws AssertionError, which the catch below does not take, so a returned
            // license fails the test; the empty string only satisfies the block's type.
            fail("a license was selected")
            ""
        } catch (e: LicenseException) {
            e.message!!
        }
    }

    @Test
    fun noLicenseIsSelectedWhateverTheConfigGives() {
        val server = LicenseServer(0)
        try {
            assertTrue(refusal(ValsaFenConfig.Builder().license("key").licenseUrl(server.licenseUrl()).build()).contains("(403)"))
        } finally {
            server.stop()
        }
        // The server is gone now: its URL is unreachable.
        assertTrue(refusal(ValsaFenConfig.Builder().licenseUrl("http://127.0.0.1:1/license").build()).contains("not reachable"))
        // A licence made here, with no server to ask, is not verified.
        assertTrue(refusal(ValsaFenConfig.Builder().license("made-up").build()).contains("can't be verified"))
        // An empty configuration must be refused with a message containing No license.
        assertTrue(refusal(ValsaFenConfig.Builder().build()).contains("No license"))
        try {
            // The catch is empty: any LicenseException passes.
            LicenseSelector(ValsaFenConfig.Builder().build()).selectSourceLicense(null, null)
            fail("a source license without a player license")
        } catch (e: LicenseException) {
        }
    }
}
