/*
 * Robolectric tests for the spot ad view and its data tag parser. The first loads a spot from the
 * test tag server with an extra parameter. It checks that the value is encoded in the caller's own
 * map and that the creative's data-recgroup reaches the spot_change event as rec_group. The second
 * runs the parser on a fragment directly.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import sas.CollectorTesting;
import tagserver.TagServer;

@RunWith(RobolectricTestRunner.class)
public class SpotAdViewTest {
  @After
  public void tearDown() throws Exception {
    CollectorTesting.reset();
  }

  @Test
  public void loadSendsExtraParametersEncodedAndTakesTheCreativesDataTags() throws Exception {
    TagServer server = CollectorTesting.server();
    server.addSpot("side", "<html><head><script src=\"https://ads.test/mraid.js\"></script></head>"
        + "<body><data data-creativeid=\"cr-5\" data-taskid=\"t-2\" data-recgroup=\"G1\"></data></body></html>");
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CollectorTesting.startModule(activity);
    List<String> calls = new ArrayList<>();
    SpotAdView ad = new SpotAdView(activity) {};
    ad.setDelegate(new AdDelegate() {
      @Override
      public void onLoaded(AbstractAd loaded) {
        calls.add("onLoaded");
      }
    });
    Map<String, String> params = new LinkedHashMap<>();
    params.put("segment", "vip/2?");
    // load writes the encoded value back into the map it was given, which is why the test reads
    // the result from params.
    ad.load("side", params);
    assertTrue(CollectorTesting.waitFor(() -> !calls.isEmpty()));
    assertEquals("dmlwLzI-", params.get("segment"));
    // The wait lasts until a spot_change event carrying the creative's group arrives, since the
    // tag events come after onLoaded.
    assertTrue(CollectorTesting.waitFor(() -> server.getEvents().stream().anyMatch(e ->
        e.get("eventType").getAsString().equals("spot_change") && e.get("eventAttributes").toString().contains("\"rec_group\":\"G1\""))));
  }

  @Test
  public void dataTagsKeepTheirPrefixAndDropValuesWithEqualsOrSpaces() {
    // The second data tag is never closed and is still parsed. data-url is dropped for holding "="
    // and data-note for holding a space.
    List<?> tags = new DataTagParser().parseDataTags(
        "<p><data data-creativeid=\"c1\" data-url=\"a=b\" data-note=\"two words\"></data><data data-taskid=\"t1\"></p>");
    assertEquals(2, tags.size());
    assertEquals(Map.of("data-creativeid", "c1"), ((DataTagParser.DataTag) tags.get(0)).attributes);
    assertEquals(Map.of("data-taskid", "t1"), ((DataTagParser.DataTag) tags.get(1)).attributes);
  }
}
