/*
 * Shows server-sent mobile messages through the collector and checks what the user sees, which
 * events reach the tag server and what the messaging delegate is told. Each test starts a local
 * server holding a generated graphic, an activity with the module and a delegate that records its
 * calls. It then feeds handleMobileMessage a JSON message whose template picks a small or large
 * in-app view or a push notification. Views are found by tag on the activity's decor view,
 * fragments by tag on its fragment manager, and notifications through the Robolectric shadow of
 * the notification manager.
 */
package inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPendingIntent;

import sas.CollectorTesting;
import sas.mobile.collector.Collector;
import sas.mobile.collector.CollectorIntentService;
import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class MobileMessageTest {
  private TagServer server;
  private String graphic;
  /**
   * The calls the delegate received, in order, as text.
   */
  private final List<String> delegateCalls = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    server = CollectorTesting.server();
    // The image the server serves; its URL goes into each message's graphic field.
    graphic = server.addImage("message", 170, 152, 0xe53935);
  }

  @After
  public void tearDown() throws Exception {
    CollectorTesting.reset();
  }

  private <T extends Activity> ActivityController<T> start(Class<T> type) {
    ActivityController<T> controller = Robolectric.buildActivity(type).setup();
    CollectorTesting.startModule(controller.get());
    // The delegate records actions and dismissals in delegateCalls and returns no notification
    // intent.
    Collector.getInstance().setMessagingDelegate(new MessagingDelegate() {
      @Override
      public Intent getNotificationIntent(String link) {
        return null;
      }

      @Override
      public void onAction(String link, Source source) {
        delegateCalls.add("action " + link + " " + source);
      }

      @Override
      public void onDismissed() {
        delegateCalls.add("dismissed");
      }
    });
    return controller;
  }

  /**
   * Builds the message JSON with fixed ids c1, t1 and e1, spot_dismissed as the dismiss event and
   * one action that sends spot_clicked with the shop link; only the template changes between
   * tests.
   */
  private String message(String template) {
    return "{\"template\":\"" + template + "\",\"creativeId\":\"c1\",\"taskId\":\"t1\",\"eventId\":\"e1\","
        + "\"dismissEvent\":\"spot_dismissed\",\"content\":{\"title\":\"Hi\",\"body\":\"Text\",\"graphic\":\"" + graphic + "\","
        + "\"bodyFont\":{\"color\":\"#222222\",\"size\":14,\"style\":\"bold\"},"
        + "\"background\":{\"color\":\"#ffffff\",\"border\":true,\"borderColor\":\"#000000\"}},"
        + "\"actions\":[{\"event\":\"spot_clicked\",\"link\":\"https://shop.test/offer\"}]}";
  }

  private JsonObject received(String type) {
    // The device id is read from the collector on each call, not stored.
    String deviceId = Collector.getInstance().getDeviceId();
    for (JsonObject event : server.getEvents()) {
      if (event.get("deviceId").getAsString().equals(deviceId) && event.get("eventType").getAsString().equals(type)) {
        return event;
      }
    }
    return null;
  }

  private View shown(Activity activity, Object tag) throws InterruptedException {
    // A one-slot array lets the lambda hand the found view back; if the wait times out the result
    // is null.
    View[] view = new View[1];
    CollectorTesting.waitFor(() -> (view[0] = activity.getWindow().getDecorView().findViewWithTag(tag)) != null);
    return view[0];
  }

  @Test
  public void smallMessageShowsInAContainerAndItsCloseSendsTheDismissEvent() throws Exception {
    Activity activity = start(Activity.class).get();

    // The message rides in the MobileMessage entry of a data map, and the call returns true for
    // it.
    assertTrue(Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.mobileInAppMessage.small"))));
    View close = shown(activity, PushMessageView.closeButtonTag);
    // On a plain Activity the message sits inside a wrapper view, which closing removes.
    assertNotNull(activity.getWindow().getDecorView().findViewWithTag(InAppContainer.TAG_NON_FRAGMENT_WRAPPER));
    close.performClick();

    assertNull(activity.getWindow().getDecorView().findViewWithTag(InAppContainer.TAG_NON_FRAGMENT_WRAPPER));
    assertTrue(CollectorTesting.waitFor(() -> received("spot_dismissed") != null));
    JsonObject attributes = received("spot_dismissed").getAsJsonObject("eventAttributes");
    assertEquals("c1", attributes.get("creative_id").getAsString());
    // spot_id is the app id, an underscore and the template.
    assertEquals("hostapp_creative.mobileInAppMessage.small", attributes.get("spot_id").getAsString());
    // Showing the message also sent spot_change and spot_viewable.
    assertNotNull(received("spot_change"));
    assertNotNull(received("spot_viewable"));
    // Closing tells the delegate once and reports no action.
    assertEquals(List.of("dismissed"), delegateCalls);
  }

  @Test
  public void tappingTheLargeMessageSendsTheActionEventAndReachesTheDelegate() throws Exception {
    Activity activity = start(Activity.class).get();

    Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.mobileInAppMessage.large")));
    // Tapping the graphic acts as the action: it closes the message and sends spot_clicked with
    // the action's link.
    shown(activity, LargeInAppView.graphicTag).performClick();

    assertNull(activity.getWindow().getDecorView().findViewWithTag(InAppContainer.TAG_NON_FRAGMENT_WRAPPER));
    assertTrue(CollectorTesting.waitFor(() -> received("spot_clicked") != null));
    assertEquals("https://shop.test/offer", received("spot_clicked").getAsJsonObject("eventAttributes").get("uri").getAsString());
    // The delegate hears the link with the IN_APP_MESSAGE source and hears of no dismissal.
    assertEquals(List.of("action https://shop.test/offer IN_APP_MESSAGE"), delegateCalls);
  }

  @Test
  public void onAFragmentActivityTheMessageIsAFragmentDismissedOnce() throws Exception {
    FragmentActivity activity = start(FragmentActivity.class).get();

    Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.mobileInAppMessage.large")));
    View close = shown(activity, LargeInAppView.closeButtonTag);
    // On a FragmentActivity the message is a fragment under a fixed tag; the large template shows
    // as a LargeInAppFragment.
    assertTrue(activity.getSupportFragmentManager().findFragmentByTag("sas.mobile.message.tag") instanceof LargeInAppFragment);
    close.performClick();
    // A second message after the close takes the same tag, now as the small fragment type.
    Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.mobileInAppMessage.small")));

    shown(activity, PushMessageView.closeButtonTag);
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("sas.mobile.message.tag");
    assertTrue(fragment instanceof InAppMessageFragment && !(fragment instanceof LargeInAppFragment));
    // Only the first message was dismissed, and that dismissal reached the delegate just once.
    assertEquals(List.of("dismissed"), delegateCalls);
    assertTrue(CollectorTesting.waitFor(() -> received("spot_dismissed") != null));
  }

  @Test
  public void aSecondMessageWhileOneIsShownIsRefused() throws Exception {
    Activity activity = start(Activity.class).get();
    Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.mobileInAppMessage.small")));
    shown(activity, PushMessageView.closeButtonTag);

    // With a message already on screen, the push manager refuses a new one and returns false, here
    // for an empty PushData.
    assertFalse(((sas.mobile.collector.SASCollectorImpl) Collector.getInstance()).getPushManager()
        .showInAppMessage(activity, new com.ralnoro.mkt.mobile.sdk.domain.PushData(), null));
  }

  @Test
  public void withRelaunchDisabledEachNotificationsIntentKeepsItsOwnExtras() {
    Application app = RuntimeEnvironment.getApplication();
    PendingIntentFactory factory = new PendingIntentFactory();
    // The first pending intent is made only so the second can be checked against it.
    factory.createPendingIntent(app, new Intent(app, Activity.class)
        .putExtra(CollectorIntentService.NOTIFICATION_ID_EXTRA, 1).putExtra(CollectorIntentService.NOTIFICATION_CREATIVE_ID_EXTRA, "c1"));
    PendingIntent second = factory.createPendingIntent(app, new Intent(app, Activity.class)
        .putExtra(CollectorIntentService.NOTIFICATION_ID_EXTRA, 2).putExtra(CollectorIntentService.NOTIFICATION_CREATIVE_ID_EXTRA, "c2"));

    // The second pending intent keeps c2 and does not take on the first intent's extras.
    assertEquals("c2", shadowOf(second).getSavedIntent().getStringExtra(CollectorIntentService.NOTIFICATION_CREATIVE_ID_EXTRA));
  }

  /** With no activity in front, a push notification message posts its notification. */
  private Notification postPushNotification() throws Exception {
    // A launcher activity is registered for the app's package so the package manager can resolve
    // the app's launch intent.
    Application app = RuntimeEnvironment.getApplication();
    ResolveInfo launcher = new ResolveInfo();
    launcher.activityInfo = new ActivityInfo();
    launcher.activityInfo.packageName = app.getPackageName();
    launcher.activityInfo.name = "app.host.MainActivity";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), launcher);
    // Paused and stopped, the activity leaves nothing in front, so the message becomes a
    // notification.
    start(Activity.class).pause().stop();
    Collector.getInstance().handleMobileMessage(Map.of("MobileMessage", message("creative.pushNotification")));
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    // Exactly one notification must appear within the wait.
    assertTrue(CollectorTesting.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1));
    return shadowOf(notifications).getAllNotifications().get(0);
  }

  @Test
  public void withNoActivityInFrontAPushNotificationIsPostedWithItsExtras() throws Exception {
    Notification notification = postPushNotification();
    assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("sas", notification.getChannelId());
    ShadowPendingIntent pending = shadowOf(notification.contentIntent);
    // The last saved intent is the one the notification opens.
    Intent intent = pending.getSavedIntents()[pending.getSavedIntents().length - 1];
    assertEquals("c1", intent.getStringExtra(CollectorIntentService.NOTIFICATION_CREATIVE_ID_EXTRA));
    assertEquals("hostapp_creative.pushNotification", intent.getStringExtra(CollectorIntentService.NOTIFICATION_SPOT_ID_EXTRA));
    assertEquals("https://shop.test/offer", intent.getStringExtra(CollectorIntentService.NOTIFICATION_ACTION_LINK_EXTRA));
    assertTrue(CollectorTesting.waitFor(() -> received("spot_viewable") != null));
    // A viewable event sent for a notification does not start a new session.
    assertEquals("NO_NEW_SESSION", received("spot_viewable").get("sessionIndicator").getAsString());
  }

  @Test
  public void openingThePushNotificationSendsItsActionEventAndReachesTheDelegateOnce() throws Exception {
    // Sending the content intent starts an activity; building one from that intent plays the part
    // of the user's tap.
    postPushNotification().contentIntent.send();
    Intent opening = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    ActivityController<Activity> opened = Robolectric.buildActivity(Activity.class, opening).setup();

    assertTrue(CollectorTesting.waitFor(() -> received("spot_clicked") != null));
    JsonObject attributes = received("spot_clicked").getAsJsonObject("eventAttributes");
    assertEquals("c1", attributes.get("creative_id").getAsString());
    assertEquals("t1", attributes.get("task_id").getAsString());
    assertEquals("hostapp_creative.pushNotification", attributes.get("spot_id").getAsString());
    assertEquals("e1", attributes.get("event_id").getAsString());
    assertEquals("https://shop.test/offer", attributes.get("uri").getAsString());
    // Pause and resume of the opened activity, then a marker event; waiting for the marker gives
    // any resent click time to arrive before the count.
    opened.pause().resume();
    Collector.getInstance().addAppEventWithAttributes("after_resume", Map.of());
    assertTrue(CollectorTesting.waitFor(() -> received("after_resume") != null));
    // The click is reported once, not again on resume.
    assertEquals(1, server.getEvents().stream().filter(e -> e.get("deviceId").getAsString().equals(Collector.getInstance().getDeviceId())
        && e.get("eventType").getAsString().equals("spot_clicked")).count());
    // The delegate hears the link with the PUSH_NOTIFICATION source.
    assertEquals(List.of("action https://shop.test/offer PUSH_NOTIFICATION"), delegateCalls);
  }
}
