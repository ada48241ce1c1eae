/*
 * Robolectric tests of the collector's background work against the local test tag server. They
 * cover the ad redirect task, the geofence refresh on resume, the image cache cleanup at startup
 * and push token registration. Each test starts the collector module on a Robolectric activity.
 * answerAll sets one status that the server returns for every request, and 0 is used to go back to
 * normal answers. tearDown sets 0 before resetting the harness, so no error status carries into
 * the next test.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import expo.modules.kotlin.modules.ModuleDefinitionData;
import sas.CollectorTesting;
import sas.mobile.collector.SASCollectorImpl;
import sdk.http.ApiException;
import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class CollectorTasksTest {
  private TagServer server;
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() throws Exception {
    server = CollectorTesting.server();
  }

  @After
  public void tearDown() throws Exception {
    server.answerAll(0);
    CollectorTesting.reset();
  }

  /**
   * The future completes with either the URL or the ApiException, so a test waits on both outcomes
   * with one get.
   */
  private static class Redirect implements AdRedirectTask.RedirectListener {
    final CompletableFuture<Object> result = new CompletableFuture<>();

    @Override
    public void onRedirectReady(String url) {
      result.complete(url);
    }

    @Override
    public void onRedirectFailed(ApiException error) {
      result.complete(error);
    }
  }

  @Test
  public void adRedirectWaitsForTheSessionThenGivesTheSpotsUrl() throws Exception {
    server.addSpot("home_banner", "<data data-creativeid=\"c9\" data-taskid=\"t9\">");
    // While every request is answered 503, the test expects the redirect task not to finish.
    server.answerAll(503);
    ModuleDefinitionData core = CollectorTesting.startModule(Robolectric.buildActivity(Activity.class).setup().get());
    Redirect known = new Redirect();
    SASCollectorImpl.getSharedCollector().getTaskExecutor().executeOrDefer(new AdRedirectTask("home_banner", known), true);
    // A short pause gives the task time to finish wrongly before the check that it has not.
    Thread.sleep(300);
    assertFalse(known.result.isDone());

    server.answerAll(0);
    // Once normal answers are back, a page event sent through the module's sendEvent is what the
    // test expects to let the waiting task finish.
    core.call("sendEvent", "page", Map.of());

    assertEquals(server.getBaseUrl() + "ad/home_banner.html", known.result.get(20, TimeUnit.SECONDS));
    Redirect unknown = new Redirect();
    SASCollectorImpl.getSharedCollector().getTaskExecutor().executeOrDefer(new AdRedirectTask("no_such_spot", unknown), true);
    // An unknown spot is expected to come back as an ApiException that carries the server's 404
    // code.
    assertEquals(404, ((ApiException) unknown.result.get(20, TimeUnit.SECONDS)).getErrorData().getCode());
  }

  @Test
  public void resumingAnActivityRefreshesTheGeofencesAroundTheDevice() throws Exception {
    // One fence lies near the simulated location and one is far away, so only the near one should
    // be registered.
    server.addGeofence("store-12", 52.3702, 4.8952, 150);
    server.addGeofence("far-away", 40.7128, -74.0060, 150);
    // A package with the Play services name is installed and the collector's location monitoring
    // flag is set to not disabled before the module starts.
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    shadowOf(app.getPackageManager()).installPackage(playServices);
    app.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE).edit()
        .putBoolean("location.monitoring.disabled", false).commit();
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(52.3676);
    here.setLongitude(4.9041);
    here.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    CollectorTesting.startModule(controller.get());

    // A pause followed by a resume is what the test relies on to start the refresh.
    controller.pause().resume();

    List<String> ids = new ArrayList<>();
    assertTrue(CollectorTesting.waitFor(() -> !LocationServices.getGeofencingClient(app).getRegisteredGeofences().isEmpty()));
    for (Geofence geofence : LocationServices.getGeofencingClient(app).getRegisteredGeofences()) {
      ids.add(geofence.getRequestId());
    }
    // The expected list holds the nearby store's fence and then a second fence named INDEX, with
    // no entry for the far fence.
    assertEquals(List.of("store-12", "INDEX"), ids);
  }

  @Test
  public void startUpCleansDownloadedImagesOlderThanADay() throws Exception {
    File dir = new File(app.getCacheDir(), "sas/remote_files");
    dir.mkdirs();
    File old = new File(dir, "old");
    File recent = new File(dir, "recent");
    old.createNewFile();
    recent.createNewFile();
    // The file is aged 25 hours, just past one day, while the recent file keeps the current time.
    old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);

    CollectorTesting.startModule(Robolectric.buildActivity(Activity.class).setup().get());

    assertTrue(CollectorTesting.waitFor(() -> !old.exists()));
    // This is checked only after the old file is gone, so it proves the cleanup ran and spared the
    // newer file.
    assertTrue(recent.exists());
  }

  @Test
  public void registeringAPushTokenReportsTheServersAnswer() throws Exception {
    CollectorTesting.startModule(Robolectric.buildActivity(Activity.class).setup().get());
    CompletableFuture<Boolean> accepted = new CompletableFuture<>();
    // The callback receives true when the server accepts the token.
    SASCollectorImpl.getSharedCollector().registerForMobileMessagesAsync("tok-1", accepted::complete);
    assertTrue(accepted.get(20, TimeUnit.SECONDS));

    // With every request answered 500, the same call is expected to report false.
    server.answerAll(500);
    CompletableFuture<Boolean> refused = new CompletableFuture<>();
    SASCollectorImpl.getSharedCollector().registerForMobileMessagesAsync("tok-2", refused::complete);
    assertFalse(refused.get(20, TimeUnit.SECONDS));
  }
}
