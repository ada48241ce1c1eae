/*
 * Loads the inline-spot Expo module against a local tag server with two spots, and mounts three
 * views: one for a spot whose page carries creative data, one whose page holds only a link, and
 * one for a spot the server does not have. The first view's WebView then gets MRAID script calls,
 * and the activities those calls start are built and read through Robolectric shadows. A
 * SpotAdView load with extra parameters, a print of the spot events the server received, and calls
 * to the Expo converters and the image cache request factories follow. The static events list is
 * shared state: the view callback and the native delegate fill it, and idleUntil polls it.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import ads.view.InlineSpotModule;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import app.ad.SpotAdView;
import cachecontrol.CacheControl;
import cachecontrol.CacheRequest;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.JsonObject;
import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;
import com.ralnoro.ia.android.sdk.BrowserActivity;
import com.ralnoro.ia.android.sdk.InterstitialActivity;
import converters.AndroidUriConverter;
import converters.UriConverter;
import converters.UrlConverter;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import expo.modules.kotlin.AppContext;
import expo.modules.kotlin.modules.ModuleDefinitionData;
import expo.modules.kotlin.views.ViewManagerDefinition;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import sas.SasModule;
import tagserver.TagServer;

/**
 * Loads "ExpoSasInlineSpot" as Expo does and mounts its view with spotID and viewID, then calls
 * initialize as JavaScript would, printing the view's events; runs the loaded ad's creative
 * commands, a native SpotAdView load with extra parameters, and the Expo converters and React
 * Native's image cache request.
 */
final class AdSdkStart {
  /**
   * Holds each view event as "viewID name payload", plus "native onLoaded" from the SpotAdView
   * delegate. It is static and never cleared, so it grows across all three mounts, and waits check
   * either its size or whether it contains a given string.
   */
  private static final List<String> events = new ArrayList<>();

  private AdSdkStart() {}

  static void run(Application app) throws Exception {
    HostStart.section("ExpoSasInlineSpot");
    TagServer server = TagServer.start();
    // Taken before anything is loaded, so spotEvents skips whatever the server already held and
    // counts only the events that follow.
    int serverEventsBefore = server.getEvents().size();
    // Granted before any view loads over the network.
    shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
    // The data element carries the creative id, task id and recgroup attributes that the spot's
    // events can report, and the anchor is the creative's link.
    server.addSpot("home-banner", page("<data data-creativeid=\"cr-7\" data-taskid=\"tk-3\" data-recgroup=\"B\"></data>"
        + "<a href=\"https://shop.example/spring\">Spring sale</a>"));
    // This page has no data element, only an anchor.
    server.addSpot("empty-slot", page("<a href=\"https://ads.example/click/FCID=0\">house ad</a>"));
    // setup() takes the activity through create, start and resume, so views can be attached to it
    // at once.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AppContext appContext = new AppContext(app);
    appContext.setCurrentActivity(activity);
    // The app registers ExpoSasCore too: its OnCreate initializes the collector that spots report to.
    SasModule core = new SasModule();
    // The AppContext must be set before OnCreate runs, because OnCreate uses it to reach the app
    // and the activity.
    core.setAppContext(appContext);
    core.definition().getOnCreate().invoke();

    ModuleDefinitionData module = new InlineSpotModule().definition();
    ViewManagerDefinition views = module.getViewManagerDefinition();
    System.out.println("module " + module.getName() + ", view events " + views.getEvents());
    // Only the first view is kept, because the MRAID steps below run in its WebView.
    View banner = mount(views, activity, appContext, "home-banner", "banner-1");
    mount(views, activity, appContext, "empty-slot", "banner-2");
    // The server has no page for this id, so mount waits for a load-failed style event; if none
    // comes, idleUntil gives up after 20 seconds and the run goes on.
    mount(views, activity, appContext, "no-such-spot", "banner-3");

    HostStart.section("The ad's creative commands (MRAID)");
    // Each mount replaced the content view, leaving banner-3 shown, so the first banner is put
    // back before its creative runs.
    activity.setContentView(banner);
    // Relies on the view's first child being the loaded ad; the cast fails if the view holds
    // anything else there.
    WebView page = ((AbstractAd) ((ViewGroup) banner).getChildAt(0)).getWebView();
    // Gathers each MRAID error event as "action: message" in a page variable that is read back
    // after the refused commands.
    creative(page, "var errors = []; mraid.addEventListener('error', function (message, action) { errors.push(action + ': ' + message); })");
    creative(page, "mraid.setResizeProperties({width: 300, height: 250, offsetX: 0, offsetY: 0}); mraid.resize()");
    creative(page, "mraid.close()");
    creative(page, "mraid.setOrientationProperties({allowOrientationChange: false, forceOrientation: 'portrait'}); mraid.expand()");
    // getNextStartedActivity hands back the oldest started intent not yet taken, here the one that
    // expand started.
    Intent expanded = shadowOf(activity).getNextStartedActivity();
    // Building the interstitial from that intent shows the orientation it applies from the
    // forceOrientation property set just above.
    InterstitialActivity interstitial = Robolectric.buildActivity(InterstitialActivity.class, expanded).setup().get();
    System.out.println(expanded.getComponent().getShortClassName() + " shows the ad, orientation " + interstitial.getRequestedOrientation());
    creative(page, "mraid.useCustomClose(true)");
    creative(page, "mraid.close()");
    creative(page, "mraid.open('https://shop.example/spring')");
    Intent click = shadowOf(activity).getNextStartedActivity();
    // The browser is driven through an ActivityController so it can be taken to destroy
    // afterwards.
    ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class, click).setup();
    // The landing page is read as the first child of the browser's content frame.
    WebView landing = (WebView) ((ViewGroup) browser.get().findViewById(android.R.id.content)).getChildAt(0);
    System.out.println(click.getComponent().getShortClassName() + " shows " + shadowOf(landing).getLastLoadedUrl());
    browser.get().finish();
    // Closing the browser ends the click action, and the banner's onActionFinished event is
    // awaited before going on.
    browser.pause().stop().destroy();
    idleUntil(() -> events.contains("banner-1 onActionFinished {}"));
    creative(page, "mraid.playVideo('https://cdn.example/spot.mp4')");
    Intent video = shadowOf(activity).getNextStartedActivity();
    System.out.println("playVideo started " + video.getAction() + " " + video.getDataString());
    // Both commands are expected to be refused, which adds entries to the errors array.
    creative(page, "mraid.storePicture('https://cdn.example/p.png'); mraid.createCalendarEvent({description: 'Sale'})");
    page.evaluateJavascript("errors", value -> System.out.println("refused: " + value));
    creative(page, "mraid.close()");

    HostStart.section("SpotAdView.load with extra parameters");
    // The empty braces create an anonymous subclass of SpotAdView.
    SpotAdView nativeAd = new SpotAdView(activity) {};
    nativeAd.setDelegate(new AdDelegate() {
      @Override
      public void onLoaded(AbstractAd ad) {
        events.add("native onLoaded");
      }
    });
    // A LinkedHashMap keeps insertion order, so the printed parameters keep the order they were
    // put in.
    Map<String, String> params = new LinkedHashMap<>();
    params.put("campaign", "spring");
    // This value contains '/' and '?', which must be escaped when it is sent in a query.
    params.put("segment", "vip/2?");
    nativeAd.load("home-banner", params);
    idleUntil(() -> events.contains("native onLoaded"));
    // This prints the map as it was given, not the form it took on the wire.
    System.out.println("native onLoaded; the parameters went as " + params);
    // Waits until at least 11 spot_ events have arrived since the start; on timeout it prints the
    // timeout notice and lists whatever did arrive.
    idleUntil(() -> spotEvents(server, serverEventsBefore).size() >= 11);
    System.out.println("the spot events that reached the collector's tag server:");
    for (JsonObject event : spotEvents(server, serverEventsBefore)) {
      System.out.println("tag server event " + event.get("eventType").getAsString() + " " + event.get("eventAttributes"));
    }

    HostStart.section("Expo type converters and the image cache request");
    System.out.println("UrlConverter <- \"https://shop.example/a?b=1\" -> " + new UrlConverter(false).convert("https://shop.example/a?b=1", appContext));
    // The lambda supplies the string that JavaScript would have passed.
    Dynamic fromJs = () -> "content://media/external/images/1";
    System.out.println("AndroidUriConverter <- Dynamic -> " + new AndroidUriConverter(false).convert(fromJs, appContext));
    // The optional converter is given null.
    System.out.println("UriConverter(optional) <- null -> " + new UriConverter(true).convert(null, appContext));
    System.out.println("UriConverter expects " + new UriConverter(false).getCppRequiredTypes() + ", trivial " + new UriConverter(false).isTrivial());
    // The string has no scheme, so the conversion throws, and the exception is printed.
    try {
      new UrlConverter(false).convert("shop.example/a", appContext);
    } catch (Exception e) {
      System.out.println("UrlConverter <- \"shop.example/a\" -> " + e);
    }
    // Only hasKey, getBoolean and toString are filled in, which is enough to pass headers to the
    // cache request.
    ReadableMap headers = new JsHeaders(Map.of("Authorization", "Bearer t0k"));
    CacheRequest request = CacheRequest.create(new ImageRequestBuilder(Uri.parse("https://cdn.example/hero.png")), headers);
    System.out.println("CacheRequest.create -> " + request.getSourceUri() + " " + request.getHeaders() + " " + request.getCacheControl());
    // The companion factory takes an explicit CacheControl, here RELOAD, in place of the one
    // create picks.
    request = CacheRequest.Companion.createWithCacheControl(new ImageRequestBuilder(Uri.parse("https://cdn.example/hero.png")), headers, CacheControl.RELOAD);
    System.out.println("CacheRequest.createWithCacheControl -> " + request.getSourceUri() + " " + request.getCacheControl());
  }

  /** Mounts the module's view as React Native does, sets its props and calls initialize. */
  private static View mount(ViewManagerDefinition views, Activity activity, AppContext appContext, String spotId, String viewId) throws Exception {
    // The event callback assumes the view is an ads.view.AdView and prefixes each event with its
    // viewID, giving the string format the waits below match on.
    View view = views.createView(activity, appContext, (v, name, payload) -> {
      String event = ((ads.view.AdView) v).getViewID() + " " + name + " " + payload;
      events.add(event);
      System.out.println("event " + event);
    });
    // The view is attached before its props are set, so initialize runs on a view that is in a
    // window.
    activity.setContentView(view);
    views.setProp(view, "spotID", spotId);
    views.setProp(view, "viewID", viewId);
    System.out.println("initialize(" + viewId + ", spotID " + spotId + ")");
    // The size is taken before initialize so that only events added after the call count.
    int before = events.size();
    views.callFunction("initialize", view);
    // Only the latest event is checked: for example "banner-1 onLoaded {...}" ends the wait, but
    // if another event came after it, the wait runs on until the timeout.
    idleUntil(() -> events.size() > before && events.get(events.size() - 1).matches(".* on(Loaded|DefaultLoaded|LoadFailed) .*"));
    return view;
  }

  private static void creative(WebView page, String js) throws InterruptedException {
    System.out.println("creative: " + js);
    // No result callback is passed; the script only has to run.
    page.evaluateJavascript(js, null);
    // The condition is true from the start, so the main looper is idled exactly once, which runs
    // whatever the script posted.
    idleUntil(() -> true);
  }

  private static String page(String body) {
    // Each spot page loads the MRAID script in its head before its body, so the creative can call
    // mraid.
    return "<html><head><script src=\"https://ads.example/mraid.js\"></script></head><body>" + body + "</body></html>";
  }

  /** The spot events that the tag server got since this start began. */
  private static List<JsonObject> spotEvents(TagServer server, int before) {
    List<JsonObject> spots = new ArrayList<>();
    // Takes only the events after index before; a filter on the eventType prefix "spot_" leaves
    // out the other kinds of event.
    for (JsonObject event : server.getEvents().subList(before, server.getEvents().size())) {
      if (event.get("eventType").getAsString().startsWith("spot_")) {
        spots.add(event);
      }
    }
    return spots;
  }

  static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // Polls for up to 20 seconds, sleeping 20 ms between passes, and idles the main looper before
    // each check so posted work runs first.
    for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
    }
    // A timeout only prints a notice; the caller goes on as if the condition had held.
    System.out.println("(timed out waiting)");
  }

  /** The headers object of a JavaScript image source. */
  private static final class JsHeaders implements ReadableMap {
    /**
     * The map is kept by reference, so lookups see the map as given.
     */
    private final Map<String, Object> values;

    JsHeaders(Map<String, Object> values) {
      this.values = values;
    }

    public boolean hasKey(String name) {
      return values.containsKey(name);
    }

    public boolean getBoolean(String name) {
      // The cast throws ClassCastException if the value is not a Boolean.
      return (Boolean) values.get(name);
    }

    @Override
    public String toString() {
      return values.toString();
    }
  }
}
