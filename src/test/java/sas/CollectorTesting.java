/*
 * Test helpers shared by the collector tests: a local tag server, a module started the way the
 * Expo host starts it, a reset of process-wide state between tests, and polling waits that keep
 * the Robolectric main looper running.
 */
package sas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.CookieManager;

import events.EventQueue;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.Promise;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.lang.reflect.Field;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import sas.mobile.collector.Collector;
import storage.OfflineEventStore;
import tagserver.TagServer;

/** Starts "ExpoSasCore" as the Expo host does, and gives each test a fresh collector. */
public final class CollectorTesting {
  private CollectorTesting() {}

  public static TagServer server() throws Exception {
    TagServer server = TagServer.start();
    // answerAll(0) is also the setting that tests return to after making the server fail.
    server.answerAll(0);
    return server;
  }

  /** Shuts the last test's collector down and forgets the process-wide singletons. */
  public static void reset() throws Exception {
    // Shutdown runs first, while getInstance still returns the last test's collector.
    Collector.getInstance().shutdown();
    for (Class<?> type : new Class<?>[] {Collector.class, EventQueue.class, OfflineEventStore.class}) {
      // Clears each class's static instance field by reflection so the next test begins without
      // it.
      Field field = type.getDeclaredField("instance");
      field.setAccessible(true);
      field.set(null, null);
    }
    // Cookies are cleared as well, so none carry over into the next test.
    CookieManager.getInstance().removeAllCookies(null);
  }

  /** Creates the module with the activity in front and runs its OnCreate. */
  public static ModuleDefinitionData startModule(Activity activity) {
    Application app = RuntimeEnvironment.getApplication();
    // SasModuleTest denies this same permission to test the path where nothing starts.
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    AppContext appContext = new AppContext(app);
    appContext.setCurrentActivity(activity);
    SasModule module = new SasModule();
    module.setAppContext(appContext);
    ModuleDefinitionData definition = module.definition();
    // Running OnCreate here is what initializes the collector for the calling test.
    definition.getOnCreate().invoke();
    return definition;
  }

  public static Object callAsync(ModuleDefinitionData module, String name, Object... args) throws Exception {
    CompletableFuture<Object> result = new CompletableFuture<>();
    module.callAsync(name, new Promise() {
      @Override
      public void resolve(Object value) {
        result.complete(value);
      }
    }, args);
    // Waits up to 20 s; a promise that is never resolved ends in TimeoutException.
    return result.get(20, TimeUnit.SECONDS);
  }

  public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // 20 s deadline; the condition is checked before each idle, so a condition already true
    // returns at once.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) return false;
      // Idling the main looper runs posted work the condition may wait for; the sleep gives
      // background threads time.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    return true;
  }
}
