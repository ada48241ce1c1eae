/*
 * Covers an MRAID ad inside the activity it was loaded in. It checks the load outcomes the
 * delegate hears, creative commands that change the ad's state or start an activity, and a failed
 * sub-resource during loading. Pages come from the loopback server in AdPages. run evaluates
 * script in the ad's web view and returns the result as JSON text, which the tests compare
 * literally.
 */
package com.ralnoro.ia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import com.sun.net.httpserver.HttpServer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MraidViewTest {
  private HttpServer server;
  private Activity activity;
  private final AdPages.Recorder recorder = new AdPages.Recorder();

  @Before
  public void setUp() throws Exception {
    // /ad passes TestAd's content check. /noad and /fcid carry click links with an FCID of 0 and
    // 42 and have no data tag. /blank has an empty body.
    server = AdPages.server(Map.of("/ad", "<data data-creativeid=\"c1\">", "/noad", "<a href=\"/c/FCID=0\">",
        "/fcid", "<a href=\"/c/FCID=42\">", "/blank", ""));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  @Test
  public void loadsTheAdPageThroughMraidAndReportsLoaded() throws Exception {
    AdPages.TestAd ad = AdPages.load(activity, recorder, AdPages.base(server) + "/ad");
    assertEquals(Collections.singletonList("onLoaded"), recorder.calls);
    assertTrue(ad.webContainer.getInnerHtml().contains("data-creativeid"));
    // Both values come back in one JSON array, so a single evaluation checks state and viewability
    // together.
    assertEquals("[\"default\",true]", run(ad, "[mraid.getState(), mraid.isViewable()]"));
  }

  @Test
  public void noAdAndLoadFailuresReachTheDelegate() throws Exception {
    AdPages.load(activity, recorder, AdPages.base(server) + "/noad");
    AdPages.load(activity, recorder, AdPages.base(server) + "/fcid");
    AdPages.load(activity, recorder, AdPages.base(server) + "/missing");
    // The three loads share one recorder, so the list holds each result in order. The FCID=0 page
    // gives onNoAd, the FCID=42 page gives an error naming noExpectedTags, and the unknown path
    // gives an error carrying the HTTP status line.
    assertEquals(Arrays.asList("onNoAd", "onError 2 noExpectedTags", "onError 998 HTTP 404 Not Found"), recorder.calls);
  }

  @Test
  public void creativeCommandsResizePlayAndRefuse() throws Exception {
    AdPages.TestAd ad = AdPages.load(activity, recorder, AdPages.base(server) + "/ad");
    // The creative's own error listener collects the action name of each refused command; the test
    // reads them back below as the errors array.
    run(ad, "var errors = []; mraid.addEventListener('error', function (message, action) { errors.push(action); })");
    run(ad, "mraid.setResizeProperties({width: 100, height: 80, offsetX: 0, offsetY: 0}); mraid.resize()");
    assertEquals("\"resized\"", run(ad, "mraid.getState()"));
    // The resize went through the delegate's shouldResize, which accepted 100x80.
    assertTrue(recorder.calls.contains("shouldResize 100x80"));
    run(ad, "mraid.close()");
    assertTrue(recorder.calls.contains("onCollapsed"));
    assertEquals("\"default\"", run(ad, "mraid.getState()"));

    run(ad, "mraid.playVideo('http://127.0.0.1/v.mp4')");
    // playVideo hands the URL to a generic ACTION_VIEW intent started from the host activity.
    Intent video = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, video.getAction());
    assertEquals("http://127.0.0.1/v.mp4", video.getDataString());

    run(ad, "mraid.storePicture('http://127.0.0.1/p.png'); mraid.createCalendarEvent({description: 'x'})");
    // Both commands are refused with an error event, in the order they were called.
    assertEquals("[\"storePicture\",\"createCalendarEvent\"]", run(ad, "errors"));
  }

  @Test
  public void aFailedSubResourceLeavesTheAdPageToLoad() throws Exception {
    // The ad is loaded without waiting for its result. A connection error for an image request
    // that is not for the main frame is then fed to the web view client, and the delegate must
    // still hear onLoaded and nothing else.
    AdPages.TestAd ad = new AdPages.TestAd(activity);
    activity.setContentView(ad);
    ad.setDelegate(recorder);
    ad.loadUrl(new AdUrl(AdPages.base(server) + "/ad", null));
    Uri image = Uri.parse("http://127.0.0.1:1/pixel.png");
    shadowOf(ad.getWebView()).getWebViewClient().onReceivedError(ad.getWebView(), new WebResourceRequest() {
      public Uri getUrl() { return image; }
      public boolean isForMainFrame() { return false; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    }, new WebResourceError() {
      public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
      public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
    });
    AdPages.idleUntil(() -> !recorder.calls.isEmpty());
    assertEquals(Collections.singletonList("onLoaded"), recorder.calls);
    assertEquals("\"default\"", run(ad, "mraid.getState()"));
  }

  /** Runs the script in the ad's page as the creative would, then gives its JSON value. */
  static String run(AdView ad, String js) throws Exception {
    // A one-element array lets the callback lambda hand the result back. If the callback has not
    // run after one idle pass, null is returned.
    String[] value = new String[1];
    ad.getWebView().evaluateJavascript(js, result -> value[0] = result);
    // One idle pass of the main looper lets work posted by the script run before the result is
    // read.
    AdPages.idleUntil(() -> true);
    return value[0];
  }
}
