package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.Promise;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import sas.SasModule;
import tagserver.TagServer;

/**
 * Creates the "ExpoSasCore" module as Expo does, with an Activity in front, runs its OnCreate and
 * calls each of its functions as JavaScript would, printing what comes back and what the tag server
 * stand-in received.
 */
final class CollectorStart {
  private CollectorStart() {}

  static void run(Application app) throws Exception {
    HostStart.section("ExpoSasCore");
    TagServer server = TagServer.start();
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppContext appContext = new AppContext(app);
    appContext.setCurrentActivity(activity);
    SasModule module = new SasModule();
    module.setAppContext(appContext);
    ModuleDefinitionData core = module.definition();
    System.out.println("module name: " + core.getName());
    core.getOnCreate().invoke();
    System.out.println("OnCreate -> initialized " + sas.mobile.collector.Collector.getInstance().isInitialized()
        + ", notification channel " + app.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", 0)
            .getString("push.notification.channel.id", null));

    call(core, "enableVerboseLogging");
    call(core, "setAppVersion", "2.4.0");
    for (String name : new String[] {"getSdkVersion", "getTagServer", "getTenantId", "getAppId", "getDeviceId"}) {
      call(core, name);
    }
    call(core, "trackRouteChange", "https://shop.example/home");
    call(core, "sendEvent", "add_to_cart", Map.of("sku", "A-100", "qty", "2"));
    waitFor(() -> server.getEvents().size() >= 3);
    System.out.println("tag server events: " + server.getEvents());
    call(core, "decorateURL", "https://shop.example/product?id=7");

    System.out.println("tag server down (503):");
    server.answerAll(503);
    call(core, "sendEvent", "wishlist_add", Map.of("sku", "B-7"));
    Thread.sleep(1000);
    server.answerAll(0);
    System.out.println("tag server back:");
    call(core, "sendEvent", "checkout", Map.of());
    waitFor(() -> server.getEvents().size() >= 5);
    for (int i = 3; i < server.getEvents().size(); i++) {
      System.out.println("tag server event: " + server.getEvents().get(i).get("eventType") + " in session " + server.getEvents().get(i).get("sessionId"));
    }

    String deviceId = (String) core.call("getDeviceId");
    System.out.println("attachIdentityAsync(customer-42) -> " + callAsync(core, "attachIdentityAsync", "customer-42"));
    System.out.println("tag server identity of the device: " + server.getIdentity(deviceId));
    System.out.println("detachIdentityAsync() -> " + callAsync(core, "detachIdentityAsync"));
    System.out.println("detachIdentityAsync() again -> " + callAsync(core, "detachIdentityAsync"));
    call(core, "registerForMobileMessages", "fcm-token-1");
    waitFor(() -> server.getToken(deviceId) != null);
    System.out.println("tag server push token of the device: " + server.getToken(deviceId));
    call(core, "resetDeviceId");
    call(core, "getDeviceId");
    call(core, "decorateURL", "https://shop.example/product?id=7");
  }

  private static void call(ModuleDefinitionData module, String name, Object... args) {
    StringBuilder list = new StringBuilder();
    for (Object arg : args) list.append(list.length() == 0 ? "" : ", ").append(arg);
    System.out.println(name + "(" + list + ") -> " + module.call(name, args));
  }

  private static Object callAsync(ModuleDefinitionData module, String name, Object... args) throws Exception {
    CompletableFuture<Object> result = new CompletableFuture<>();
    module.callAsync(name, new Promise() {
      @Override
      public void resolve(Object value) {
        result.complete(value);
      }
    }, args);
    return result.get(20, TimeUnit.SECONDS);
  }

  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }
}
