/*
 * A Robolectric shadow that gives WebView a minimal script engine. Loading page data builds a
 * fresh Rhino scope, installs the window and document prelude, and adds one proxy object per
 * registered JavaScript interface. It then runs each script tag in order, inline or fetched
 * through the client's shouldInterceptRequest, before firing DOMContentLoaded and onPageFinished.
 * Later javascript: URLs and evaluateJavascript calls run in that same scope. Page code calls back
 * into Java through navigate and invoke, which the prelude and proxies reach via the __page
 * global.
 */
package com.ralnoro.ia.android.sdk;

import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stands in for the WebView's page engine, which Robolectric lacks: a page given to
 * loadDataWithBaseURL has its scripts run in Rhino with a bare window and document, its script
 * requests go through the WebViewClient, window.location navigations reach
 * shouldOverrideUrlLoading, the JavaScript interfaces are callable, and javascript: URLs run in the
 * page. Then DOMContentLoaded fires and the client hears onPageFinished.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
  /**
   * The pattern is non-greedy and uses DOTALL, so each script element is matched on its own even
   * when its body spans lines. Group 1 is the attribute text and group 2 is the inline body.
   */
  private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.DOTALL);
  private static final Pattern SRC = Pattern.compile("src=[\"']([^\"']+)[\"']");
  /**
   * window is the global object itself, so page globals and window properties are the same thing.
   * Assigning window.location calls navigate but does not change what reading it returns, and
   * __fire calls listeners in the order they were added.
   */
  private static final String PRELUDE = "var window = this; var __listeners = {};"
      + "var document = {readyState: 'loading', documentElement: {outerHTML: String(__html)},"
      + " addEventListener: function (t, l) { (__listeners[t] = __listeners[t] || []).push(l); }};"
      + "function __fire(t) { var l = __listeners[t] || []; for (var i = 0; i < l.length; i++) l[i](); }"
      + "Object.defineProperty(window, 'location', {get: function () { return String(__url); },"
      + " set: function (u) { __page.navigate(String(u)); }});";

  @RealObject private WebView realWebView;
  /**
   * The map keeps insertion order, so interface proxies are declared in the order they were added.
   * An interface added after a load appears only at the next load.
   */
  private final Map<String, Object> interfaces = new LinkedHashMap<>();
  /**
   * This stays null until the first page load, and evaluate does nothing while it is null.
   */
  private Scriptable scope;

  @Implementation
  @Override
  protected void addJavascriptInterface(Object object, String name) {
    super.addJavascriptInterface(object, name);
    interfaces.put(name, object);
  }

  @Implementation
  @Override
  protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
    super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    // A null base URL is given to the page and to onPageFinished as about:blank.
    String url = baseUrl == null ? "about:blank" : baseUrl;
    // Each load replaces the scope, so globals from an earlier page do not carry over.
    scope = ContextFactory.getGlobal().call(cx -> {
      Scriptable page = cx.initStandardObjects();
      ScriptableObject.putProperty(page, "__page", Context.javaToJS(this, page));
      ScriptableObject.putProperty(page, "__html", data);
      ScriptableObject.putProperty(page, "__url", url);
      return page;
    });
    evaluate(PRELUDE);
    for (Map.Entry<String, Object> entry : interfaces.entrySet()) {
      StringBuilder js = new StringBuilder("var " + entry.getKey() + " = {");
      // Only methods declared on the object's own class and marked @JavascriptInterface are
      // exposed. Each proxy function passes its arguments to invoke as one array.
      for (Method method : entry.getValue().getClass().getDeclaredMethods()) {
        if (method.isAnnotationPresent(JavascriptInterface.class)) {
          js.append(method.getName()).append(": function () { return __page.invoke('").append(entry.getKey())
              .append("', '").append(method.getName()).append("', Array.prototype.slice.call(arguments)); },");
        }
      }
      evaluate(js.append("};").toString());
    }
    Matcher script = SCRIPT.matcher(data);
    while (script.find()) {
      Matcher src = SRC.matcher(script.group(1));
      // A script with src runs the fetched text, which is empty if the client does not intercept
      // the request. A script that fails is logged, and the next one still runs.
      evaluate(src.find() ? fetch(src.group(1)) : script.group(2));
    }
    // Listeners registered by the scripts fire here, after every script has run and before
    // onPageFinished.
    evaluate("document.readyState = 'interactive'; __fire('DOMContentLoaded'); document.readyState = 'complete';");
    WebViewClient client = getWebViewClient();
    if (client != null) {
      client.onPageFinished(realWebView, url);
    }
  }

  @Implementation
  @Override
  protected void loadUrl(String url) {
    super.loadUrl(url);
    // Only javascript: URLs are run. Other URLs go to the base shadow alone and do not run a page.
    if (url.startsWith("javascript:")) {
      evaluate(url.substring("javascript:".length()));
    }
  }

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    super.evaluateJavascript(script, callback);
    // The script is escaped into a single-quoted string, run through eval, and its value
    // serialised with JSON.stringify. For example, mraid.getState() returning default yields the
    // text "default" with its quotes.
    Object result = evaluate("JSON.stringify(eval('" + ScriptRuntime.escapeString(script, '\'') + "'))");
    if (callback != null) {
      // Anything that is not a string is reported as "null", such as undefined from JSON.stringify
      // or null from a failed evaluation. The callback runs before this method returns.
      callback.onReceiveValue(result instanceof CharSequence ? result.toString() : "null");
    }
  }

  /** window.location = url in the page. */
  public void navigate(String url) {
    WebViewClient client = getWebViewClient();
    if (client != null) {
      // The client's answer is ignored, and the page is neither reloaded nor given a new location.
      client.shouldOverrideUrlLoading(realWebView, request(url));
    }
  }

  /** A call from the page to a method of an object given to addJavascriptInterface. */
  public Object invoke(String name, String methodName, Object[] args) throws Exception {
    Object target = interfaces.get(name);
    // The first declared method with the right name and argument count is taken, so overloads with
    // the same number of parameters are not told apart. JavaScript values are converted to that
    // method's parameter types.
    for (Method method : target.getClass().getDeclaredMethods()) {
      if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
          values[i] = Context.jsToJava(args[i], method.getParameterTypes()[i]);
        }
        // This is needed when the interface object's class or method is not public.
        method.setAccessible(true);
        return method.invoke(target, values);
      }
    }
    throw new NoSuchMethodException(name + "." + methodName);
  }

  private String fetch(String src) {
    WebViewClient client = getWebViewClient();
    WebResourceResponse response = client == null ? null : client.shouldInterceptRequest(realWebView, request(src));
    // No client, no intercepted response, or a response without data all give an empty script.
    if (response == null || response.getData() == null) {
      return "";
    }
    try (InputStream in = response.getData()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toString("UTF-8");
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private Object evaluate(String js) {
    if (scope == null) {
      return null;
    }
    return ContextFactory.getGlobal().call(cx -> {
      // Level -1 makes Rhino interpret the scripts rather than compile them.
      cx.setOptimizationLevel(-1);
      try {
        return cx.evaluateString(scope, js, "page", 1, null);
      } catch (RhinoException e) {
        // Script errors are printed and answered with null instead of failing the test, so one bad
        // script does not stop the rest of the page.
        System.err.println("page script error: " + e.details() + " " + e.getScriptStackTrace());
        return null;
      }
    });
  }

  private static WebResourceRequest request(String url) {
    Uri uri = Uri.parse(url);
    // Every synthetic request is a main-frame GET with no gesture and no headers.
    return new WebResourceRequest() {
      public Uri getUrl() { return uri; }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }
}
