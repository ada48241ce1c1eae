/*
 * Drives the collector through the Expo module against a local tag server and checks which events
 * the server receives, in which session, and what happens when posting fails. Each test starts a
 * fresh server, puts an activity in front and starts the module; the module's device id picks out
 * this run's events. tearDown puts the server back to the answers it started with and resets the
 * singletons.
 */
package events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DatabaseUtils;

import com.google.gson.JsonObject;

import expo.modules.kotlin.modules.ModuleDefinitionData;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sas.CollectorTesting;
import sas.mobile.collector.Collector;
import storage.OfflineEventStore;
import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {
  private TagServer server;
  private ModuleDefinitionData core;
  private String deviceId;
  private ActivityController<Activity> controller;

  @Before
  public void setUp() throws Exception {
    server = CollectorTesting.server();
    controller = Robolectric.buildActivity(Activity.class).setup();
    core = CollectorTesting.startModule(controller.get());
    deviceId = (String) core.call("getDeviceId");
  }

  @After
  public void tearDown() throws Exception {
    server.answerAll(0);
    CollectorTesting.reset();
  }

  /**
   * Returns the first event of the given type from this device id, or null; the device id filter
   * keeps events from other ids out.
   */
  private JsonObject received(String type) {
    for (JsonObject event : server.getEvents()) {
      if (event.get("deviceId").getAsString().equals(deviceId) && event.get("eventType").getAsString().equals(type)) {
        return event;
      }
    }
    return null;
  }

  @Test
  public void eventsArePostedInTheSessionFromTheServersCookie() throws Exception {
    core.call("sendEvent", "add_to_cart", Map.of("sku", "A-1"));
    core.call("trackRouteChange", "https://shop.test/cart");
    // A string that is not a URI; the count of three events below shows it posts no load event.
    core.call("trackRouteChange", "not a uri");
    assertTrue(CollectorTesting.waitFor(() -> received("load") != null && received("add_to_cart") != null));

    // The focus event comes from startup; its serverSession is the session that the later events
    // carry.
    JsonObject focus = received("focus");
    assertEquals("FORCE_NEW_SESSION", focus.get("sessionIndicator").getAsString());
    String session = focus.get("serverSession").getAsString();
    assertEquals(session, received("add_to_cart").get("sessionId").getAsString());
    assertEquals("A-1", received("add_to_cart").getAsJsonObject("eventAttributes").get("sku").getAsString());
    assertEquals("https://shop.test/cart", received("load").getAsJsonObject("eventAttributes").get("uri").getAsString());
    String decorated = (String) core.call("decorateURL", "https://shop.test/p?id=1");
    // The decorated link appends _ci_ with the device id stripped of dashes, then the session,
    // then 0, joined by asterisks; only this prefix is checked.
    assertTrue(decorated, decorated.startsWith("https://shop.test/p?id=1&_ci_=" + deviceId.replace("-", "") + "*" + session + "*0*"));
    // Focus, add_to_cart and load make three in all.
    assertEquals(3, server.getEvents().stream().filter(e -> e.get("deviceId").getAsString().equals(deviceId)).count());
  }

  @Test
  public void eventsThatCantBePostedAreKeptOfflineAndSentLater() throws Exception {
    assertTrue(CollectorTesting.waitFor(() -> received("focus") != null));
    // With failing answers, the next event goes to the offline store instead.
    server.answerAll(503);
    core.call("sendEvent", "while_offline", Map.of());
    assertTrue(CollectorTesting.waitFor(() -> storedEvents() == 1));

    // The server goes back to the answers it started with; the next send also posts the stored
    // event, which leaves the table empty.
    server.answerAll(0);
    core.call("sendEvent", "back_online", Map.of());

    assertTrue(CollectorTesting.waitFor(() -> received("while_offline") != null));
    assertTrue(received("back_online") != null);
    assertEquals(0, storedEvents());
  }

  @Test
  public void eachReturnToTheForegroundSendsAFocusEvent() throws Exception {
    // One trip to the background and back, which sends the second focus event.
    controller.pause().stop();
    controller.start().resume();
    // A second activity starts while the first is in front, then the first stops; the app never
    // leaves the foreground, so no focus event follows.
    Robolectric.buildActivity(Activity.class).setup();
    controller.pause().stop();
    core.call("sendEvent", "marker", Map.of());

    assertTrue(CollectorTesting.waitFor(() -> received("marker") != null));
    // The startup focus event plus the one return.
    assertEquals(2, server.getEvents().stream().filter(e -> e.get("deviceId").getAsString().equals(deviceId)
        && e.get("eventType").getAsString().equals("focus")).count());
  }

  @Test
  public void status422ShutsTheCollectorDown() throws Exception {
    // A 422 answer to the event post ends with the collector no longer initialized.
    server.answerAll(422);
    core.call("sendEvent", "any", Map.of());

    assertTrue(CollectorTesting.waitFor(() -> !Collector.getInstance().isInitialized()));
    assertFalse(Collector.getInstance().isInitialized());
  }

  /**
   * Counts the rows of the offline store's events table while holding the store's monitor.
   */
  private long storedEvents() {
    OfflineEventStore store = OfflineEventStore.getInstance();
    synchronized (store) {
      return DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "events");
    }
  }
}
