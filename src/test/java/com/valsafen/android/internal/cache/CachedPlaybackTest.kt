/*
 * Caches an 80 000-byte source through the foreground service and records the file path the
 * progressive storage keeps under its URL. It then builds the progressive player on a real
 * activity and gives it the same URL. The player's private MediaPlayer, read by reflection, must
 * have that file as its data source. The server's request count must not grow, which shows the
 * player fetched nothing over the network.
 */
package com.valsafen.android.internal.cache

import android.Manifest
import android.app.Activity
import android.media.MediaPlayer
import android.widget.FrameLayout
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.ValsaFenGlobal
import com.valsafen.android.api.cache.CacheStatus
import com.valsafen.android.api.cache.CachingTaskStatus
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.core.jsenv.AppContextHelper
import com.valsafen.android.internal.cache.CacheTesting.source
import com.valsafen.android.internal.cache.CacheTesting.waitFor
import com.valsafen.android.internal.contentplayer.ProgressivePlayer
import com.valsafen.android.internal.lifecycle.LifecycleManager
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.surface.RenderingTargetManager
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Behind the licence check: the player's progressive engine, built directly as the player builds
 * it, plays a cached source from its file and not from the network.
 */
@RunWith(RobolectricTestRunner::class)
class CachedPlaybackTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // ShadowMediaPlayer keeps static state, such as the media info provider set in the test,
        // and resetting it after each test stops that state from reaching other tests.
        ShadowMediaPlayer.resetStaticState()
    }

    @Test
    fun theProgressivePlayerPlaysTheCachedFile() {
        CacheTesting.newProcess()
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
        // Every data source gets a media info of 10 000 ms duration and no preparation delay, so
        // the shadow player can prepare whatever path or URL it is given.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        MediaServer(ByteArray(80_000) { it.toByte() }).use { server ->
            val cache = ValsaFenGlobal.getSharedInstance(app).cache
            waitFor { cache.status == CacheStatus.INITIALISED }
            val task = cache.createTask(source(server.url), null)
            task.start()
            ServiceRunner(app).run()
            waitFor { task.status == CachingTaskStatus.DONE }
            // getPathWithKey suspends, hence runBlocking; the !! fails the test if the finished
            // task left no file recorded under the URL.
            val cachedPath = runBlocking { AppContextHelper.getSingleTon().persistentStorage.progressives.getPathWithKey(server.url) }!!
            val requests = server.ranges.size

            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            val container = FrameLayout(activity)
            activity.setContentView(container)
            // The engine is built by hand with fresh collaborators, so only the source and its
            // cached file decide where it reads from.
            val player = ProgressivePlayer(activity, NetworkClient(), LifecycleManager(), RenderingTargetManager(activity, container))
            var sourceChanged = false
            player.addEventListener(PlayerEventTypes.SOURCECHANGE) { sourceChanged = true }
            player.setSource(source(server.url), ValsaFenConfig.Builder().build(), null)
            // The SOURCECHANGE event is the point at which setSource has chosen a data source and
            // handed it to the MediaPlayer.
            waitFor { sourceChanged }

            // The field is private and is read by name, so renaming it in ProgressivePlayer breaks
            // this test.
            val mediaPlayer = ProgressivePlayer::class.java.getDeclaredField("mediaPlayer")
                .apply { isAccessible = true }.get(player) as MediaPlayer
            // DataSource.toDataSource builds the same value the shadow records for a path passed
            // to setDataSource, so equality means the cached file was used and not the URL.
            assertEquals(DataSource.toDataSource(cachedPath), shadowOf(mediaPlayer).dataSource)
            assertEquals(requests, server.ranges.size)
        }
    }
}
