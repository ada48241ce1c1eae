package start;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host start: does the part of React Native and Expo that loads the app's native packages and
 * modules, then calls them as JavaScript would and prints what comes back. Run it with the README's
 * start command; it is not a test.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    SvgStart.run(app);
    CollectorStart.run(app);
    AdSdkStart.run(app);
    CacheStart.run(app);
    ReactPlayerStart.run(app);
    CastStart.run(app);
    AdsStart.run(app);
  }

  static void section(String title) {
    System.out.println();
    System.out.println("== " + title);
  }
}
