/*
 * Tests the DRM parts under Robolectric. It checks the license and certificate requests the
 * registered pre-integrations produce, that a factory refuses another vendor's configuration, and
 * how offline keys are stored per caching task and removed with it. It also checks that a licence
 * error fails a task and that media controllers follow the activity lifecycle. setUp calls
 * CacheTesting.newProcess() and then takes the shared ValsaFenGlobal, whose cache and integration
 * factories the tests use. OneRemovalMediaDrm replaces MediaDrm's offline-licence removal for the
 * one test that names it, recording each removal and failing on a repeat.
 */
package com.valsafen.android.internal.drm

import android.media.MediaDrm
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTaskError
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.contentprotection.ContentProtectionIntegration
import com.valsafen.android.api.contentprotection.KeySystemId
import com.valsafen.android.api.contentprotection.Request
import com.valsafen.android.api.error.ErrorCode
import com.valsafen.android.api.source.drm.DRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.AxinomDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.AzureDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSDRMConfiguration
import com.valsafen.android.api.source.drm.preintegration.KeyOSKeySystemConfiguration
import com.valsafen.android.internal.cache.CacheTesting
import com.valsafen.android.internal.cache.CacheTesting.waitFor
import com.valsafen.android.internal.cache.CachingTaskImpl
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.mediacodec.bridge.DrmOfflineSessionStorage
import com.valsafen.mediacodec.bridge.MediaControllerFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class DrmTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var global: ValsaFenGlobal

    @Before
    fun setUp() {
        CacheTesting.newProcess()
        global = ValsaFenGlobal.getSharedInstance(app)
    }

    /** Builds the integration registered for [integrationId] and passes [request] through it. */
    private fun licenseRequest(integrationId: String, keySystem: KeySystemId, config: DRMConfiguration, request: Request): Request {
        // The lookup is forced non-null, so an unregistered id and key system pair fails the test
        // with a NullPointerException.
        val integration: ContentProtectionIntegration =
            global.getContentProtectionIntegrationFactory(integrationId, keySystem)!!.build(config)
        // The integration hands its result to the callback; sent!! fails if the callback never ran
        // before onLicenseRequest returned.
        var sent: Request? = null
        integration.onLicenseRequest(request) { sent = it }
        return sent!!
    }

    @Test
    fun thePreIntegrationsChangeTheirLicenceAndCertificateRequests() {
        // The configuration's token is expected in the X-AxDRM-Message header of the license
        // request.
        val axinom = licenseRequest("axinom", KeySystemId.WIDEVINE, AxinomDRMConfiguration("ax-token", null, null), Request("https://lic.example/ax"))
        assertEquals("ax-token", axinom.headers["X-AxDRM-Message"])
        // A request that already carries the header keeps its own value, here with PlayReady as
        // the key system.
        val kept = Request("https://lic.example/ax").apply { headers["X-AxDRM-Message"] = "own" }
        assertEquals("own", licenseRequest("axinom", KeySystemId.PLAYREADY, AxinomDRMConfiguration("ax-token", null, null), kept).headers["X-AxDRM-Message"])

        val azureConfig = AzureDRMConfiguration("az-token", "https://cert.example/c", null, null)
        // This integration puts the token into Authorization with a Bearer prefix, and its
        // certificate request goes to the certificate URL from the configuration instead of the
        // one passed in.
        assertEquals("Bearer az-token", licenseRequest("azure", KeySystemId.PLAYREADY, azureConfig, Request("https://lic.example/az")).headers["Authorization"])
        var certificate: Request? = null
        global.getContentProtectionIntegrationFactory("azure", KeySystemId.WIDEVINE)!!.build(azureConfig)
            .onCertificateRequest(Request("https://source.example/cert")) { certificate = it }
        assertEquals("https://cert.example/c", certificate!!.url)

        // Shared customdata plus a Widevine-only value. The Widevine request, given an empty URL,
        // gets a fixed license server URL and the Widevine value. The PlayReady request keeps its
        // own URL and the shared value.
        val keyOs = KeyOSDRMConfiguration.Builder().customdata("shared")
            .widevine(KeyOSKeySystemConfiguration(null, "widevine-only")).build()
        val widevine = licenseRequest("keyos", KeySystemId.WIDEVINE, keyOs, Request(""))
        assertEquals("https://wv-keyos.licensekeyserver.com/", widevine.url)
        assertEquals("widevine-only", widevine.headers["customdata"])
        val playready = licenseRequest("keyos", KeySystemId.PLAYREADY, keyOs, Request("https://own.example/pr"))
        assertEquals("https://own.example/pr", playready.url)
        assertEquals("shared", playready.headers["customdata"])
    }

    /**
     * build must throw IllegalArgumentException when one integration's factory gets another
     * integration's configuration type.
     */
    @Test(expected = IllegalArgumentException::class)
    fun aFactoryRefusesAnotherVendorsConfiguration() {
        global.getContentProtectionIntegrationFactory("keyos", KeySystemId.WIDEVINE)!!
            .build(AxinomDRMConfiguration("ax-token", null, null))
    }

    @Test
    fun offlineKeysAreKeptPerTaskAndGoWithIt() {
        val cache = global.cache
        waitFor { cache.status == CacheStatus.INITIALISED }
        // The cast to CachingTaskImpl exposes the offline-licence callbacks the test drives
        // directly.
        val task = cache.createTask(CacheTesting.source("http://127.0.0.1:9/drm.mp4"), null) as CachingTaskImpl
        val keys = listOf(UUID.randomUUID(), UUID.randomUUID())
        val storage = DrmOfflineSessionStorage.instance!!

        task.onStartOfflineLicenseCreation()
        // Two events add one key each between start and finish, and the storage must end with
        // both, so keys from separate events are combined for the task.
        task.onOfflineLicenseEvent(keys.subList(0, 1), null, false)
        task.onOfflineLicenseEvent(keys.subList(1, 2), null, false)
        task.onFinishOfflineLicenseCreation()
        // Polled, since the test does not assume the write is done when finish returns.
        waitFor { storage.getTaskDrmData(task.id) == keys.toSet() }

        // Removing the task must also drop its DRM data once the task is gone from the cache's
        // list.
        task.remove()
        waitFor { cache.tasks.getTaskById(task.id) == null }
        assertFalse(storage.hasDrmInfo(task.id))
    }

    @Test
    @Config(shadows = [OneRemovalMediaDrm::class])
    fun anOfflineLicenceSharedByKeysIsRemovedOnce() {
        val storage = DrmOfflineSessionStorage.instance!!
        val keys = listOf(UUID.randomUUID(), UUID.randomUUID())
        // Both keys share one key set id, so the task's data reaches the same offline licence
        // twice.
        storage.saveSessions(keys, byteArrayOf(1, 2, 3), null)
        storage.saveTaskDrmData("task-1", keys)

        // The shadow throws on a second removal of the same id and records each call, so a single
        // recorded entry shows the shared licence was removed once.
        storage.removeTaskDrmData("task-1")
        assertEquals(listOf(listOf<Byte>(1, 2, 3)), OneRemovalMediaDrm.removed)
        assertFalse(storage.hasDrmInfo("task-1"))
        // Each key's mapping to a key set id must be gone too.
        assertTrue(keys.all { storage.getOfflineKeySetId(it) == null })
    }

    @Test
    fun aLicenceErrorFailsTheTask() {
        val cache = global.cache
        waitFor { cache.status == CacheStatus.INITIALISED }
        val task = cache.createTask(CacheTesting.source("http://127.0.0.1:9/drm.mp4"), null) as CachingTaskImpl
        val error = CachingTaskError(ErrorCode.CONTENT_PROTECTION_ERROR, "licence refused")

        task.onStartOfflineLicenseCreation()
        // An error event with no keys is enough: without a finish call, the task must turn ERROR,
        // carry the description and have no DRM data saved.
        task.onOfflineLicenseEvent(emptyList(), error, true)

        assertEquals(CachingTaskStatus.ERROR, task.status)
        assertEquals("licence refused", task.error!!.description)
        assertTrue(DrmOfflineSessionStorage.instance!!.getTaskDrmData(task.id).isEmpty())
    }

    @Test
    fun theCoreBridgesMediaControllersStopWhileTheActivityIsPaused() {
        val lifecycle = LifecycleManager()
        // Two controllers from one factory over the same LifecycleManager; pausing and resuming
        // must switch every one of them.
        val controllers = MediaControllerFactory(lifecycle).let { listOf(it.create(), it.create()) }

        lifecycle.onActivityPause()
        assertTrue(controllers.none { it.isActive })
        lifecycle.onActivityResume()
        assertTrue(controllers.all { it.isActive })
    }
}

/** The platform's MediaDrm as to offline licences: one that is already removed can't be removed again. */
@Implements(MediaDrm::class)
class OneRemovalMediaDrm {
    companion object {
        /**
         * Key set ids are kept as List<Byte> because arrays compare by identity, so an equal id
         * would never be found in a list of arrays.
         */
        val removed = mutableListOf<List<Byte>>()
    }

    @Implementation
    fun removeOfflineLicense(keySetId: ByteArray) {
        // check throws IllegalStateException with this message when the same key set id comes a
        // second time.
        check(keySetId.toList() !in removed) { "no such offline licence" }
        removed += keySetId.toList()
    }
}
