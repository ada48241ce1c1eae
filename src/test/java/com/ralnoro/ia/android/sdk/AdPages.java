/*
 * Shared fixtures for the MRAID tests. They provide a loopback HTTP server that wraps each
 * configured body in a page referencing mraid.js, and a concrete AdView whose content check looks
 * only for a data tag. There is also a delegate that appends one label per callback to a list the
 * tests assert on. load ties these together: it puts a new ad in the activity, points it at a
 * server URL and idles the main looper until the delegate hears something.
 */
package com.ralnoro.ia.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** A local ad server for the MRAID tests, a concrete ad and a delegate that records its calls. */
final class AdPages {
  private AdPages() {}

  /** Serves each path's body in a page that loads mraid.js; 404 for an unknown path. */
  static HttpServer server(Map<String, String> bodies) throws Exception {
    // Port 0 lets the system pick a free port, which base reads back.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      // An unknown path still gets a full page, with the missing body rendered as the text null,
      // but with a 404 status.
      byte[] body = ("<html><head><script src=\"https://ads.test/mraid.js\"></script></head><body>"
          + bodies.get(path) + "</body></html>").getBytes(StandardCharsets.UTF_8);
      // Passing the exact body length makes the response fixed-length rather than chunked.
      exchange.sendResponseHeaders(bodies.containsKey(path) ? 200 : 404, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    return server;
  }

  static String base(HttpServer server) {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  static void idleUntil(BooleanSupplier condition) throws InterruptedException {
    // Each pass idles the main looper before testing the condition, so even a condition that is
    // already true lets pending main-thread work run once. After 5 seconds without success, the
    // test fails with an AssertionError.
    for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
    }
    throw new AssertionError("timed out");
  }

  /** Succeeds for a page that holds a data tag. */
  static class TestAd extends AdView {
    TestAd(Context context) {
      super(context);
    }

    @Override
    protected ContentResult parseContent(String content) {
      // Any page without that tag counts as having no expected tags.
      return content.contains("<data ") ? ContentResult.success : ContentResult.noExpectedTags;
    }
  }

  static class Recorder extends AdDelegate {
    /**
     * A recorder keeps one list across loads, so several loads with the same recorder add up in
     * call order.
     */
    final List<String> calls = new ArrayList<>();
    public void onClosed(AbstractAd ad) { calls.add("onClosed"); }
    public void onCollapsed(AbstractAd ad) { calls.add("onCollapsed"); }
    public void onExpanded(AbstractAd ad) { calls.add("onExpanded"); }
    public void onNoAd(AbstractAd ad) { calls.add("onNoAd"); }
    public void onLoaded(AbstractAd ad) { calls.add("onLoaded"); }
    public void onError(AbstractAd ad, int code, String message, String actionType) { calls.add("onError " + code + " " + message); }
    public void onShown(AbstractAd ad) { calls.add("onShown"); }
    /**
     * Records the requested size as width x height, for example 100x80, and allows every resize.
     */
    public boolean shouldResize(AbstractAd ad, Rect size) { calls.add("shouldResize " + size.width() + "x" + size.height()); return true; }
    public boolean shouldOpenUrl(AbstractAd ad, String url) { calls.add("shouldExpand " + url); return true; }
    public boolean shouldOverrideUrl(AbstractAd ad, String url) { calls.add("shouldOpen " + url); return true; }
  }

  /** Loads the ad page with the given body into a new ad in the activity and waits for its result. */
  static TestAd load(Activity activity, Recorder recorder, String url) throws Exception {
    TestAd ad = new TestAd(activity);
    activity.setContentView(ad);
    ad.setDelegate(recorder);
    // Waiting for the list to grow past this count, rather than for onLoaded, lets a load that
    // ends in onNoAd or onError return too.
    int before = recorder.calls.size();
    ad.loadUrl(new AdUrl(url, null));
    idleUntil(() -> recorder.calls.size() > before);
    return ad;
  }
}
