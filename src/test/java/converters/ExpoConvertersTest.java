/*
 * Checks, under Robolectric, that the Expo converters turn JavaScript strings into java.net.URL,
 * java.net.URI and android.net.Uri values and reject malformed ones. It also checks that a
 * CacheRequest built from an image pipeline request keeps its source URI, headers and cache
 * policy.
 */
package converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.net.Uri;
import cachecontrol.CacheControl;
import cachecontrol.CacheRequest;
import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import expo.modules.kotlin.AppContext;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpoConvertersTest {
  private final AppContext appContext = new AppContext(RuntimeEnvironment.getApplication());

  @Test
  public void convertersTurnJavaScriptStringsIntoUrlUriAndAndroidUri() throws Exception {
    // A Dynamic given as a lambda; its text has a space, which Uri.parse accepts but URI.create
    // rejects.
    Dynamic fromJs = () -> "https://shop.test/a b";
    assertEquals(new URL("https://shop.test/a?b=1"), new UrlConverter(false).convert("https://shop.test/a?b=1", appContext));
    assertEquals(URI.create("urn:isbn:0451450523"), new UriConverter(false).convert("urn:isbn:0451450523", appContext));
    assertEquals(Uri.parse("https://shop.test/a b"), new AndroidUriConverter(false).convert(fromJs, appContext));
    assertEquals("[STRING]", new UrlConverter(false).getCppRequiredTypes().toString());
    assertFalse(new AndroidUriConverter(false).isTrivial());
    // Without a scheme the string is not a URL, so the conversion ends in MalformedURLException.
    assertThrows(MalformedURLException.class, () -> new UrlConverter(false).convert("shop.test/a", appContext));
    // The URI converter refuses the same spaced text that the Android converter parsed above.
    assertThrows(IllegalArgumentException.class, () -> new UriConverter(false).convert(fromJs, appContext));
  }

  @Test
  public void cacheRequestKeepsItsHeadersAndPolicy() {
    // A header map that reports no keys; the test only checks that the same object comes back.
    ReadableMap headers = new ReadableMap() {
      public boolean hasKey(String name) { return false; }
      public boolean getBoolean(String name) { return false; }
    };
    ImageRequestBuilder builder = new ImageRequestBuilder(Uri.parse("https://cdn.test/i.png"));
    CacheRequest request = CacheRequest.create(builder, headers);
    assertEquals(Uri.parse("https://cdn.test/i.png"), request.getSourceUri());
    assertEquals(headers, request.getHeaders());
    assertEquals(CacheControl.DEFAULT, request.getCacheControl());
    // createWithCacheControl keeps the policy it is given, here with null headers, in place of the
    // default.
    assertEquals(CacheControl.ONLY_IF_CACHED, CacheRequest.Companion.createWithCacheControl(builder, null, CacheControl.ONLY_IF_CACHED).getCacheControl());
  }
}
