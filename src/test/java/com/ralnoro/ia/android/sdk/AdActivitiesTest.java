/*
 * Follows an MRAID ad, loaded from a local HTTP server into a plain activity, out to the separate
 * activities it opens and back again. Each test runs creative script through MraidViewTest.run and
 * takes the intent the ad started from the Robolectric shadow of the host activity. Nothing
 * launches that activity on its own, so the test builds it from the intent by hand. Expanding
 * moves the ad's web view into an interstitial that has a close image, and opening a link shows a
 * browser activity. In both cases the tests then check that finishing the activity returns the ad
 * to its default, viewable state.
 */
package com.ralnoro.ia.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdActivitiesTest {
  private HttpServer server;
  private Activity activity;
  /**
   * JUnit makes a new test instance for each method, so each test starts with an empty call list.
   */
  private final AdPages.Recorder recorder = new AdPages.Recorder();
  private AdPages.TestAd ad;

  @Before
  public void setUp() throws Exception {
    // /ad holds the data tag that TestAd needs to report success; /more is the page that the URL
    // form of expand shows.
    server = AdPages.server(Map.of("/ad", "<data data-creativeid=\"c1\">", "/more", "<p>more</p>"));
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Returns once the delegate has heard the load result.
    ad = AdPages.load(activity, recorder, AdPages.base(server) + "/ad");
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  @Test
  public void expandedAdShowsInInterstitialActivityUntilItsCloseButton() throws Exception {
    MraidViewTest.run(ad, "mraid.setOrientationProperties({allowOrientationChange: false, forceOrientation: 'landscape'}); mraid.expand()");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(InterstitialActivity.class.getName(), intent.getComponent().getClassName());
    InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    // This is the orientation the interstitial requests after forceOrientation 'landscape' with
    // allowOrientationChange false.
    assertEquals(6, shown.getRequestedOrientation());
    ViewGroup container = (ViewGroup) ad.getWebView().getParent();
    assertSame(shown, container.getContext());
    // Child 1 of the container that now holds the web view is the close image; its drawable is the
    // visible icon.
    ImageView close = (ImageView) container.getChildAt(1);
    assertNotNull(close.getDrawable());
    MraidViewTest.run(ad, "mraid.useCustomClose(true)");
    assertNull(close.getDrawable());

    close.performClick();
    // Closing completes on the main looper, so the test idles until the delegate records
    // onExpanded. After that the interstitial is finishing and the web view is back in the ad's
    // own container.
    AdPages.idleUntil(() -> recorder.calls.contains("onExpanded"));
    assertTrue(shown.isFinishing());
    assertSame(ad.webContainer, ad.getWebView().getParent());
    assertEquals("\"default\"", MraidViewTest.run(ad, "mraid.getState()"));
  }

  @Test
  public void customCloseSentAsTheThirdExpandPropertyHidesTheCloseIcon() throws Exception {
    MraidViewTest.run(ad, "window.location = 'mraid://setExpandProperties/300/250/true'; mraid.expand()");
    Intent intent = shadowOf(activity).getNextStartedActivity();
    Robolectric.buildActivity(InterstitialActivity.class, intent).setup();
    ViewGroup container = (ViewGroup) ad.getWebView().getParent();
    assertNull(((ImageView) container.getChildAt(1)).getDrawable());
  }

  @Test
  public void expandWithUrlShowsThatPageInInterstitialActivity() throws Exception {
    MraidViewTest.run(ad, "mraid.expand('" + AdPages.base(server) + "/more')");
    // Expanding with a URL first fetches that page, so the test waits for the activity start
    // instead of reading it at once.
    AdPages.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    InterstitialActivity shown = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
    ViewGroup container = (ViewGroup) shown.findViewById(android.R.id.content);
    // The interstitial's content holds a container. Its first child is a new MraidView showing the
    // fetched page, and its second child is the close control clicked below.
    MraidView child = (MraidView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
    assertTrue(child.getInnerHtml().contains("<p>more</p>"));
    ((ViewGroup) container.getChildAt(0)).getChildAt(1).performClick();
    AdPages.idleUntil(() -> recorder.calls.contains("onExpanded"));
    assertTrue(shown.isFinishing());
    assertEquals("\"default\"", MraidViewTest.run(ad, "mraid.getState()"));
  }

  @Test
  public void clickThroughShowsInBrowserActivityAndReturnsWhenItFinishes() throws Exception {
    MraidViewTest.run(ad, "mraid.open('http://127.0.0.1/landing?a=1')");
    // This label comes from the recorder's shouldOverrideUrl, which returns true; the browser
    // activity is started after it.
    assertTrue(recorder.calls.contains("shouldOpen http://127.0.0.1/landing?a=1"));
    // While the browser is in front, the ad reports itself as not viewable.
    assertEquals("false", MraidViewTest.run(ad, "mraid.isViewable()"));
    Intent intent = shadowOf(activity).getNextStartedActivity();
    ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    WebView page = (WebView) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("http://127.0.0.1/landing?a=1", shadowOf(page).getLastLoadedUrl());

    browser.get().finish();
    browser.pause().stop().destroy();
    // The test waits for onShown and a viewable ad only after the browser has finished and gone
    // through its whole lifecycle teardown.
    AdPages.idleUntil(() -> recorder.calls.contains("onShown"));
    assertEquals("true", MraidViewTest.run(ad, "mraid.isViewable()"));
    // LaggingActivity keeps a static map named pending. Reading it by reflection checks that the
    // entry keyed by this intent's ACTIVITY_ID extra is gone once the browser is destroyed; -1
    // stands in if the extra is absent.
    Field pending = LaggingActivity.class.getDeclaredField("pending");
    pending.setAccessible(true);
    assertFalse(((Map<?, ?>) pending.get(null)).containsKey(intent.getIntExtra("ACTIVITY_ID", -1)));
  }
}
