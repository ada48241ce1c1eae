/*
 * Checks the notifications that cache downloads post under Robolectric. Before each test, the
 * cache state is reset and the foreground data-sync permission granted. The shared cache is used
 * once its status is INITIALISED. A task is started against a local MediaServer, and ServiceRunner
 * runs the service. The service's last foreground notification is kept in foreground, and status
 * notifications are read from the shadow NotificationManager by the task's ids.
 */
package com.valsafen.android.internal.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.valsafen.android.api.ValsaFenGlobal;
import com.valsafen.android.api.cache.Cache;
import com.valsafen.android.api.cache.CacheNotificationsBuilder;
import com.valsafen.android.api.cache.CacheStatus;
import com.valsafen.android.api.cache.CachingTask;
import com.valsafen.android.api.cache.CachingTaskStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import app.res.DrawableIds;

@RunWith(RobolectricTestRunner.class)
public class CacheNotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        CacheTesting.newProcess();
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC);
    }

    /**
     * Set by cacheOnce right after the service runs. It is null when the service posted no
     * foreground notification.
     */
    private Notification foreground;

    private CachingTask cacheOnce(Cache cache, ServiceRunner runner) throws Exception {
        // try-with-resources closes the server only after the task reaches DONE.
        try (MediaServer server = new MediaServer(new byte[100_000], 16384, 10)) {
            CachingTask task = cache.createTask(CacheTesting.source(server.getUrl()), null);
            task.start();
            runner.run();
            foreground = shadowOf(runner.getService()).getLastForegroundNotification();
            CacheTesting.waitFor(() -> task.getStatus() == CachingTaskStatus.DONE);
            return task;
        }
    }

    private Cache cache() {
        Cache cache = ValsaFenGlobal.getSharedInstance(app).getCache();
        // Waits because the cache reaches INITIALISED some time after it is obtained.
        CacheTesting.waitFor(() -> cache.getStatus() == CacheStatus.INITIALISED);
        return cache;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void progressInTheForegroundThenAFinishedStatus() throws Exception {
        ServiceRunner runner = new ServiceRunner(app);
        CachingTask task = cacheOnce(cache(), runner);

        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("valsafen_mediadownloader"));
        Notification progress = foreground;
        assertEquals("Downloading", progress.extras.getString(Notification.EXTRA_TITLE));
        // The progress notification is captured right after the service starts, before any
        // progress shows.
        assertEquals("0%", progress.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(DrawableIds.ic_stat_cloud_download, progress.getSmallIcon().getResId());

        Notification status = notifications().getNotification(task.getStatusNotificationId());
        assertEquals("Download finished", status.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(DrawableIds.ic_stat_cloud_done, status.getSmallIcon().getResId());
        // Once the download finishes, only the status notification remains.
        assertNull(notifications().getNotification(task.getProgressNotificationId()));
        assertEquals(555, (int) task.getStatusNotificationId());
        assertEquals(556, (int) task.getProgressNotificationId());
    }

    @Test
    public void aFailedDownloadGetsTheErrorStatus() throws Exception {
        Cache cache = cache();
        try (MediaServer server = new MediaServer(new byte[1000])) {
            // Points the task at gone.mp4 instead of the served file, so the task ends in ERROR.
            CachingTask task = cache.createTask(CacheTesting.source(server.getUrl().replace("media.mp4", "gone.mp4")), null);
            task.start();
            new ServiceRunner(app).run();
            CacheTesting.waitFor(() -> task.getStatus() == CachingTaskStatus.ERROR);

            Notification status = notifications().getNotification(task.getStatusNotificationId());
            assertEquals("Download failed", status.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(DrawableIds.ic_stat_error, status.getSmallIcon().getResId());
        }
    }

    @Test
    public void theAppsBuilderChangesOrSuppressesTheNotifications() throws Exception {
        Cache cache = cache();
        cache.setNotificationBuilder(new CacheNotificationsBuilder() {
            @NonNull
            @Override
            public NotificationCompat.Builder createProgressNotificationBuilder(@NonNull CachingTask task, @NonNull NotificationCompat.Builder builder) {
                // Returning null for the progress builder leaves no foreground notification, as
                // asserted below.
                return null;
            }

            @NonNull
            @Override
            public NotificationCompat.Builder createStatusNotificationBuilder(@NonNull CachingTask task, @NonNull NotificationCompat.Builder builder) {
                // Changes the status title on the builder the cache passes in.
                return builder.setContentTitle("Saved for the flight");
            }
        });
        ServiceRunner runner = new ServiceRunner(app);
        CachingTask task = cacheOnce(cache, runner);

        assertNull(foreground);
        List<Notification> all = notifications().getAllNotifications();
        // The status notification is the only one posted.
        assertEquals(1, all.size());
        assertEquals("Saved for the flight", all.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
