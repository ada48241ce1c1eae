/*
 * Robolectric tests for the Expo inline spot module. Each test mounts the module's view in an
 * activity, sets its props against the local test tag server and calls initialize. It then checks
 * the events the view sends back to the host and the spot_ events the server received. setUp
 * records how many server events already exist, so spotEvents only looks at events from the
 * current test. tearDown resets the collector harness.
 */
package ads.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionData;
import expo.modules.kotlin.views.ViewManagerDefinition;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sas.CollectorTesting;
import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class InlineSpotModuleTest {
  /**
   * Pages that include this script in their head are the ones these tests expect to load. The bare
   * page lacks it and is expected to report noHtmlContent.
   */
  private static final String MRAID = "<script src=\"https://ads.test/mraid.js\"></script>";
  private TagServer server;
  private Activity activity;
  private AppContext appContext;
  private final List<String> events = new ArrayList<>();
  /**
   * Used as the start index of the sublist in spotEvents, so events the server got before setUp
   * are skipped.
   */
  private int serverEventsBefore;

  @Before
  public void setUp() throws Exception {
    server = CollectorTesting.server();
    serverEventsBefore = server.getEvents().size();
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    CollectorTesting.startModule(activity);
    appContext = new AppContext(activity.getApplication());
    appContext.setCurrentActivity(activity);
  }

  @After
  public void tearDown() throws Exception {
    CollectorTesting.reset();
  }

  /** Mounts the module's view as the Expo host does, sets its props, calls initialize and waits for the load's event. */
  private void show(String spotId) throws Exception {
    ModuleDefinitionData module = new InlineSpotModule().definition();
    assertEquals("ExpoSasInlineSpot", module.getName());
    ViewManagerDefinition views = module.getViewManagerDefinition();
    // Each host event is recorded as viewID, event name and payload, for example "view-hero
    // onLoaded {}".
    View view = views.createView(activity, appContext, (v, name, payload) -> events.add(((AdView) v).getViewID() + " " + name + " " + payload));
    activity.setContentView(view);
    views.setProp(view, "spotID", spotId);
    views.setProp(view, "viewID", "view-" + spotId);
    // The count is taken before initialize, so the wait ends only on an event from this view. This
    // matters because one test calls show several times.
    int before = events.size();
    views.callFunction("initialize", view);
    assertTrue(CollectorTesting.waitFor(() -> events.size() > before));
  }

  /** The spot events the tag server got in this test, each as its type and sorted attributes. */
  private List<String> spotEvents(int count) throws Exception {
    List<String> spots = new ArrayList<>();
    // waitFor may run the lambda more than once, so the list is cleared and rebuilt each pass. Its
    // result is ignored here, so the caller's assertions still run when fewer events arrived.
    CollectorTesting.waitFor(() -> {
      spots.clear();
      for (JsonObject event : server.getEvents().subList(serverEventsBefore, server.getEvents().size())) {
        if (event.get("eventType").getAsString().startsWith("spot_")) {
          // The attributes are parsed into a TreeMap so that their keys print in sorted order,
          // which keeps the strings stable to compare.
          spots.add(event.get("eventType").getAsString() + " " + new Gson().fromJson(event.get("eventAttributes"), TreeMap.class));
        }
      }
      return spots.size() >= count;
    });
    return spots;
  }

  @Test
  public void initializeLoadsTheSpotsAdAndReportsLoaded() throws Exception {
    server.addSpot("hero", "<html><head>" + MRAID + "</head><body><data data-creativeid=\"cr-1\" data-taskid=\"t-9\"></data></body></html>");
    show("hero");
    assertEquals(List.of("view-hero onLoaded {}"), events);
    // spot_requested is sent before the creative is known, so its ids are empty. The data tag in
    // the page then supplies cr-1 and t-9 for the later events.
    assertEquals(List.of("spot_requested {creative_id=, spot_id=hero, task_id=}",
        "spot_change {creative_id=cr-1, spot_id=hero, task_id=t-9}",
        "spot_viewable {creative_id=cr-1, spot_id=hero, task_id=t-9}"), spotEvents(3));
  }

  @Test
  public void aFailingTagServerGivesLoadFailed() throws Exception {
    server.addSpot("hero", "<html><body><data data-creativeid=\"cr-1\" data-taskid=\"t-9\"></data></body></html>");
    // The 500 answers are turned on only after the server has received at least one event since
    // setUp.
    CollectorTesting.waitFor(() -> server.getEvents().size() > serverEventsBefore);
    server.answerAll(500);
    show("hero");
    // A failing server is expected to give errorCode 0 with a generic description and no failing
    // URL.
    assertEquals(List.of("view-hero onLoadFailed {errorCode=0, description=Unable to load spot, failingUrl=null}"), events);
  }

  @Test
  public void noAdMissingSpotMissingTagsAndNoPageGiveTheirEvents() throws Exception {
    // The test expects this page, whose link carries FCID=-1, to be reported as the default ad and
    // not as a loaded one.
    server.addSpot("house", "<html><head>" + MRAID + "</head><body><a href=\"https://ads.test/c/FCID=-1\">x</a></body></html>");
    server.addSpot("untagged", "<html><head>" + MRAID + "</head><body><data data-creativeid=\"cr-2\"></data></body></html>");
    show("house");
    show("gone");
    show("untagged");
    server.addSpot("bare", "<html><body><data data-creativeid=\"cr-3\" data-taskid=\"t-3\"></data></body></html>");
    show("bare");
    assertEquals(List.of("view-house onDefaultLoaded {}",
        "view-gone onLoadFailed {errorCode=0, description=Spot Not Found, failingUrl=null}",
        "view-untagged onLoadFailed {errorCode=2, description=noExpectedTags, failingUrl=null}",
        "view-bare onLoadFailed {errorCode=1, description=noHtmlContent, failingUrl=null}"), events);
    // Nine spot events are awaited across the four views. The checks below test for membership,
    // not exact order.
    List<String> spots = spotEvents(9);
    assertTrue(spots.toString(), spots.contains("spot_default_delivered {creative_id=, spot_id=house, task_id=}"));
    // The filter proves that exactly one spot_failed arrived for the missing spot.
    assertEquals(spots.toString(), List.of("spot_failed {creative_id=, errorCode=Spot Not Found, spot_id=gone, task_id=}"),
        spots.stream().filter(e -> e.contains("spot_id=gone") && e.startsWith("spot_failed")).collect(java.util.stream.Collectors.toList()));
    assertTrue(spots.toString(), spots.contains("spot_failed {creative_id=cr-2, errorCode=no creative_id and/or task_id, spot_id=untagged, task_id=}"));
    assertTrue(spots.toString(), spots.contains("spot_failed {creative_id=, errorCode=No HTML content, spot_id=bare, task_id=}"));
  }
}
