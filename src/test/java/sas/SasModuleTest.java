/*
 * Checks the Expo module "ExpoSasCore" end to end against a local tag server. It covers how
 * OnCreate sets up the collector and notification channel, which settings the module reports, how
 * it behaves without the internet permission, identity and push token calls, and device id reset.
 * AppEnvironment is also loaded under a class loader that hides two optional libraries. Every test
 * starts from a fresh server and activity and ends with CollectorTesting.reset.
 */
package sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.ralnoro.mkt.mobile.sdk.domain.AppEnvironment;

import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.io.IOException;
import java.io.InputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sas.mobile.collector.Collector;
import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class SasModuleTest {
  private TagServer server;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    server = CollectorTesting.server();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() throws Exception {
    CollectorTesting.reset();
  }

  @Test
  public void onCreateInitializesTheCollectorOnceAndCreatesTheChannel() {
    ModuleDefinitionData core = CollectorTesting.startModule(activity);
    String deviceId = (String) core.call("getDeviceId");
    // A second module start over the same activity; the device id must not change, so the
    // collector is set up only once.
    CollectorTesting.startModule(activity);

    assertEquals("ExpoSasCore", core.getName());
    assertTrue(Collector.getInstance().isInitialized());
    assertEquals(deviceId, core.call("getDeviceId"));
    Context app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The channel "sas" is created with high importance, and both its id and the device id are
    // kept in the collector's shared preferences.
    assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("sas").getImportance());
    assertEquals("sas", app.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", 0)
        .getString("push.notification.channel.id", null));
    assertEquals(deviceId, app.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", 0)
        .getString("device.id", null));
  }

  @Test
  public void settingsComeFromThePropertiesAndTheAppVersionCanBeSet() {
    ModuleDefinitionData core = CollectorTesting.startModule(activity);
    // setAppVersion overrides the version that the collector reports.
    core.call("setAppVersion", "3.1");

    assertEquals("1.82.2", core.call("getSdkVersion"));
    // The tag server URL matches the local server the test started.
    assertEquals(server.getBaseUrl(), core.call("getTagServer"));
    assertEquals("t100", core.call("getTenantId"));
    assertEquals("hostapp", core.call("getAppId"));
    assertEquals("3.1", Collector.getInstance().getApplicationVersion());
  }

  @Test
  public void withoutInternetPermissionNothingStartsAndPromisesSettleFalse() throws Exception {
    ModuleDefinitionData core = CollectorTesting.startModule(activity);
    // Reset drops the singletons, so OnCreate, run again below on the same definition, meets a
    // denied permission with no collector left over.
    CollectorTesting.reset();
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
    core.getOnCreate().invoke();

    assertFalse(Collector.getInstance().isInitialized());
    // Without a collector the sync call returns null and the async calls resolve false rather than
    // fail.
    assertNull(core.call("getDeviceId"));
    assertEquals(false, CollectorTesting.callAsync(core, "attachIdentityAsync", "customer-1"));
    assertEquals(false, CollectorTesting.callAsync(core, "detachIdentityAsync"));
  }

  /** A host app without the Play services location library or Jetpack fragments: AppEnvironment loaded where they are missing. */
  @Test
  public void withoutPlayServicesOrJetpackFragmentsTheEnvironmentSaysSo() throws Exception {
    String name = AppEnvironment.class.getName();
    // Child-first for AppEnvironment only: it is defined here from the parent's class bytes, so
    // the classes it refers to load through this loader, which throws for the two library classes
    // and delegates all others.
    ClassLoader hiding = new ClassLoader(getClass().getClassLoader()) {
      @Override
      protected synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        if (className.equals("com.google.android.gms.common.GoogleApiAvailability") || className.equals("androidx.fragment.app.FragmentTransaction")) throw new ClassNotFoundException(className);
        if (!className.equals(name)) return super.loadClass(className, resolve);
        // Defining the same class twice in one loader fails, so a class already defined here is
        // returned.
        if (findLoadedClass(name) != null) return findLoadedClass(name);
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
          byte[] bytes = in.readAllBytes();
          return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }
    };
    Class<?> type = hiding.loadClass(name);
    // initialize is static, hence the null receiver.
    Object environment = type.getMethod("initialize", Context.class).invoke(null, RuntimeEnvironment.getApplication());

    assertEquals(false, type.getMethod("hasPlayServices").invoke(environment));
    assertEquals(false, type.getMethod("hasJetpackFragments").invoke(environment));
  }

  @Test
  public void identityAndPushTokenReachTheTagServer() throws Exception {
    ModuleDefinitionData core = CollectorTesting.startModule(activity);
    String deviceId = (String) core.call("getDeviceId");

    assertEquals(true, CollectorTesting.callAsync(core, "attachIdentityAsync", "customer-7"));
    // The attached identity is stored on the server with the type customer_id.
    assertEquals("customer-7", server.getIdentity(deviceId).get("value").getAsString());
    assertEquals("customer_id", server.getIdentity(deviceId).get("type").getAsString());
    assertEquals(true, CollectorTesting.callAsync(core, "detachIdentityAsync"));
    assertNull(server.getIdentity(deviceId));
    // With nothing attached, a second detach resolves false.
    assertEquals(false, CollectorTesting.callAsync(core, "detachIdentityAsync"));

    core.call("registerForMobileMessages", "token-9");
    assertTrue(CollectorTesting.waitFor(() -> server.getToken(deviceId) != null));
    // The server stores the token with an Android- prefix.
    assertEquals("Android-token-9", server.getToken(deviceId));
  }

  @Test
  public void aServerErrorSettlesTheAttachPromiseFalse() throws Exception {
    ModuleDefinitionData core = CollectorTesting.startModule(activity);
    // With the server answering 500, the attach resolves false.
    server.answerAll(500);

    assertEquals(false, CollectorTesting.callAsync(core, "attachIdentityAsync", "customer-8"));
  }

  @Test
  public void resetDeviceIdGivesANewIdAndEndsTheSession() throws Exception {
    ModuleDefinitionData core = CollectorTesting.startModule(activity);
    String first = (String) core.call("getDeviceId");
    // Waits until decorateURL gives a link, so the null result after the reset is due to the
    // reset.
    assertTrue(CollectorTesting.waitFor(() -> core.call("decorateURL", "https://a.test/") != null));

    core.call("resetDeviceId");

    String second = (String) core.call("getDeviceId");
    assertNotNull(second);
    assertNotEquals(first, second);
    // After the reset no link is decorated.
    assertNull(core.call("decorateURL", "https://a.test/"));
  }
}
