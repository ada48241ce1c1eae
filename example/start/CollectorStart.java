/*
 * Sets up the device (Play services installed, location monitoring preference enabled, a known GPS
 * fix) and a resumed activity, then creates the core module with its AppContext and runs OnCreate.
 * It calls the module's functions by name through call and callAsync and checks the tag server for
 * events, identity and push token. It then sets a messaging delegate, shows a small and a large
 * in-app message and taps them, and sends a push notification while the app is in the background
 * and opens it. Last, geofences are registered when the app comes back to the front, and
 * AdRedirectTask runs for a known and an unknown spot. waitFor idles the main looper between polls
 * throughout.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.task.AdRedirectTask;

import com.google.android.gms.location.LocationServices;
import com.google.gson.JsonObject;

import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.Promise;
import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import inappmessage.InAppContainer;
import inappmessage.LargeInAppView;
import inappmessage.MessagingDelegate;
import inappmessage.PushMessageView;
import sas.mobile.collector.Collector;
import sas.mobile.collector.SASCollectorImpl;
import sdk.http.ApiException;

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
    // Granted before OnCreate so the collector can reach the tag server.
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    // The device: Play services installed, location monitoring on, a location known.
    PackageInfo playServices = new PackageInfo();
    playServices.packageName = "com.google.android.gms";
    shadowOf(app.getPackageManager()).installPackage(playServices);
    // commit() writes synchronously, so the flag is stored before OnCreate reads these
    // preferences.
    app.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", Context.MODE_PRIVATE).edit()
        .putBoolean("location.monitoring.disabled", false).commit();
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(52.3676);
    here.setLongitude(4.9041);
    // The fix carries the current time rather than the default of zero.
    here.setTime(System.currentTimeMillis());
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    // The controller is kept so the activity can be sent to the background before the push message
    // is handled.
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    Activity activity = controller.get();
    AppContext appContext = new AppContext(app);
    appContext.setCurrentActivity(activity);
    SasModule module = new SasModule();
    module.setAppContext(appContext);
    ModuleDefinitionData core = module.definition();
    System.out.println("module name: " + core.getName());
    // OnCreate must come after setAppContext, since it uses the context to initialize the
    // collector.
    core.getOnCreate().invoke();
    System.out.println("OnCreate -> initialized " + Collector.getInstance().isInitialized()
        + ", notification channel " + app.getSharedPreferences("com.ralnoro.mkt.mobile.sdk.SASCollector", 0)
            .getString("push.notification.channel.id", null));

    call(core, "enableVerboseLogging");
    call(core, "setAppVersion", "2.4.0");
    for (String name : new String[] {"getSdkVersion", "getTagServer", "getTenantId", "getAppId", "getDeviceId"}) {
      call(core, name);
    }
    call(core, "trackRouteChange", "https://shop.example/home");
    call(core, "sendEvent", "add_to_cart", Map.of("sku", "A-100", "qty", "2"));
    // Waits for at least three events, for up to 20 seconds; waitFor returns without any notice on
    // timeout.
    waitFor(() -> server.getEvents().size() >= 3);
    System.out.println("tag server events: " + server.getEvents());
    call(core, "decorateURL", "https://shop.example/product?id=7");

    System.out.println("tag server down (503):");
    // This event is sent while every request is answered with 503.
    server.answerAll(503);
    call(core, "sendEvent", "wishlist_add", Map.of("sku", "B-7"));
    // The one-second pause leaves the collector time to try sending while the server is failing,
    // before answerAll(0) is set.
    Thread.sleep(1000);
    server.answerAll(0);
    System.out.println("tag server back:");
    call(core, "sendEvent", "checkout", Map.of());
    // Waits for two events beyond the first three.
    waitFor(() -> server.getEvents().size() >= 5);
    // Starts at index 3, after the three events already printed, to show which session each later
    // event belongs to.
    for (int i = 3; i < server.getEvents().size(); i++) {
      System.out.println("tag server event: " + server.getEvents().get(i).get("eventType") + " in session " + server.getEvents().get(i).get("sessionId"));
    }

    // The id is read first because the server keeps identity and token per device id.
    String deviceId = (String) core.call("getDeviceId");
    System.out.println("attachIdentityAsync(customer-42) -> " + callAsync(core, "attachIdentityAsync", "customer-42"));
    System.out.println("tag server identity of the device: " + server.getIdentity(deviceId));
    System.out.println("detachIdentityAsync() -> " + callAsync(core, "detachIdentityAsync"));
    // Detaching a second time shows the result when no identity is attached.
    System.out.println("detachIdentityAsync() again -> " + callAsync(core, "detachIdentityAsync"));
    call(core, "registerForMobileMessages", "fcm-token-1");
    // Token registration happens in the background, so the code waits until the server holds a
    // token for this device.
    waitFor(() -> server.getToken(deviceId) != null);
    System.out.println("tag server push token of the device: " + server.getToken(deviceId));
    // After the reset, getDeviceId and decorateURL are called again to show their values now.
    call(core, "resetDeviceId");
    call(core, "getDeviceId");
    call(core, "decorateURL", "https://shop.example/product?id=7");

    HostStart.section("ExpoSasCore: mobile messages");
    Collector.getInstance().setMessagingDelegate(new MessagingDelegate() {
      @Override
      public Intent getNotificationIntent(String link) {
        // Returning null gives no intent of the app's own for the notification.
        return null;
      }

      @Override
      public void onAction(String link, Source source) {
        System.out.println("MessagingDelegate.onAction(" + link + ", " + source + ")");
      }

      @Override
      public void onDismissed() {
        System.out.println("MessagingDelegate.onDismissed()");
      }
    });
    // The string returned is used as the graphic value in the message JSON.
    String graphic = server.addImage("offer", 170, 152, 0xe53935);
    // Events from here on belong to the messages, and are listed from this index.
    int firstMessageEvent = server.getEvents().size();
    String small = message("creative.mobileInAppMessage.small", graphic);
    System.out.println("handleMobileMessage(small in-app) -> " + Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", small)));
    // Waits for the close button to appear, since the message is shown asynchronously.
    View close = shown(activity, PushMessageView.closeButtonTag);
    // Shows which wrapper view holds the message and the body text it displays.
    System.out.println("shown in " + activity.getWindow().getDecorView().findViewWithTag(InAppContainer.TAG_NON_FRAGMENT_WRAPPER).getClass().getSimpleName()
        + " with text \"" + ((TextView) activity.getWindow().getDecorView().findViewWithTag(PushMessageView.bodyTag)).getText() + "\"; tapping ×");
    close.performClick();
    String large = message("creative.mobileInAppMessage.large", graphic);
    System.out.println("handleMobileMessage(large in-app) -> " + Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", large)));
    System.out.println("shown; tapping its graphic");
    shown(activity, LargeInAppView.graphicTag).performClick();
    // Waits for six events from the two messages, such as those sent when they are shown and
    // tapped.
    waitFor(() -> server.getEvents().size() >= firstMessageEvent + 6);
    for (JsonObject event : server.getEvents().subList(firstMessageEvent, server.getEvents().size())) {
      System.out.println("tag server event: " + event.get("eventType") + " " + event.get("eventAttributes"));
    }

    // Registers this Activity as the app's MAIN/LAUNCHER entry, so a lookup of the app's launch
    // activity finds it.
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = app.getPackageName();
    launcher.activityInfo.name = activity.getClass().getName();
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
    // Pausing and stopping the activity puts the app in the background before the push message
    // arrives.
    controller.pause().stop();
    System.out.println("app in the background; handleMobileMessage(push notification) -> "
        + Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.pushNotification", graphic))));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // The notification is posted asynchronously, so the code waits until one exists.
    waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    Notification notification = shadowOf(notifications).getAllNotifications().get(0);
    // The last saved intent of the PendingIntent is the one that opens the app; its extras are
    // printed.
    Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
    System.out.println("notification: \"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\" on channel "
        + notification.getChannelId() + ", opens " + intents[intents.length - 1].getExtras());
    int firstOpeningEvent = server.getEvents().size();
    System.out.println("opening the notification");
    notification.contentIntent.send();
    // The activity started by sending the intent is built and set up as the opened app.
    ActivityController<Activity> opened = Robolectric.buildActivity(Activity.class, shadowOf(app).getNextStartedActivity()).setup();
    // Waits until a spot_clicked event arrives after the notification is opened.
    waitFor(() -> server.getEvents().subList(firstOpeningEvent, server.getEvents().size()).stream()
        .anyMatch(event -> event.get("eventType").getAsString().equals("spot_clicked")));
    for (JsonObject event : server.getEvents().subList(firstOpeningEvent, server.getEvents().size())) {
      System.out.println("tag server event: " + event.get("eventType") + " " + event.get("eventAttributes"));
    }

    HostStart.section("ExpoSasCore: collector tasks");
    // One geofence lies near the simulated location and the other lies across the ocean.
    server.addGeofence("store-12", 52.3702, 4.8952, 150);
    server.addGeofence("store-40", 40.7128, -74.0060, 150);
    System.out.println("app to the background and back in front at 52.3676,4.9041");
    // Sending the app to the background and back to the front is what triggers the geofence fetch.
    opened.pause().stop().start().resume();
    waitFor(() -> !LocationServices.getGeofencingClient(app).getRegisteredGeofences().isEmpty());
    System.out.println("geofences registered: " + LocationServices.getGeofencingClient(app).getRegisteredGeofences());
    server.addSpot("home_banner", "<data data-creativeid=\"c9\" data-taskid=\"t9\">");
    for (String spot : new String[] {"home_banner", "no_such_spot"}) {
      CompletableFuture<String> result = new CompletableFuture<>();
      // The task goes to the collector's executor; each listener path completes the future with a
      // printable result.
      SASCollectorImpl.getSharedCollector().getTaskExecutor().executeOrDefer(new AdRedirectTask(spot, new AdRedirectTask.RedirectListener() {
        @Override
        public void onRedirectReady(String url) {
          result.complete("onRedirectReady(" + url + ")");
        }

        @Override
        public void onRedirectFailed(ApiException error) {
          result.complete("onRedirectFailed(" + error.getErrorData().getCode() + ")");
        }
      }), true);
      // Blocks for up to 20 seconds, and throws TimeoutException if neither listener method is
      // called.
      System.out.println("AdRedirectTask(" + spot + ") -> " + result.get(20, TimeUnit.SECONDS));
    }
  }

  private static String message(String template, String graphic) {
    // Uses fixed creative, task and event ids, spot_dismissed as the dismiss event and one
    // spot_clicked action, so the events these produce can be found on the server.
    return "{\"template\":\"" + template + "\",\"creativeId\":\"c1\",\"taskId\":\"t1\",\"eventId\":\"e1\","
        + "\"dismissEvent\":\"spot_dismissed\",\"content\":{\"title\":\"Spring offer\",\"body\":\"20% off today\",\"graphic\":\"" + graphic + "\","
        + "\"bodyFont\":{\"color\":\"#222222\",\"size\":14,\"style\":\"bold\"},"
        + "\"background\":{\"color\":\"#ffffff\",\"border\":true,\"borderColor\":\"#000000\"}},"
        + "\"actions\":[{\"event\":\"spot_clicked\",\"link\":\"https://shop.example/offer\"}]}";
  }

  private static View shown(Activity activity, Object tag) throws InterruptedException {
    // Idles until a view with the tag exists in the decor view, then looks it up again to return
    // it; the result is null if the wait timed out.
    waitFor(() -> activity.getWindow().getDecorView().findViewWithTag(tag) != null);
    return activity.getWindow().getDecorView().findViewWithTag(tag);
  }

  private static void call(ModuleDefinitionData module, String name, Object... args) {
    StringBuilder list = new StringBuilder();
    // Joins the arguments with ", ", so ("add_to_cart", {sku=A-100, qty=2}) prints as
    // "add_to_cart, {...}", and the order of entries from Map.of is not fixed.
    for (Object arg : args) list.append(list.length() == 0 ? "" : ", ").append(arg);
    System.out.println(name + "(" + list + ") -> " + module.call(name, args));
  }

  private static Object callAsync(ModuleDefinitionData module, String name, Object... args) throws Exception {
    CompletableFuture<Object> result = new CompletableFuture<>();
    // Only resolve completes the future, so a promise that is never resolved makes get throw
    // TimeoutException after 20 seconds.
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
    // Checks the condition before idling, so if it already holds the main looper is not idled at
    // all; a timeout returns silently.
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }
}
