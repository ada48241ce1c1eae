// Stand-in for React Native (the host that loads the packages): only what this project calls.
package y4;

import java.util.HashMap;
import java.util.Map;

/** The map builder. */
public final class d_2 {
  private d_2() {}

  public static <K, V> Map<K, V> b() {
    return new HashMap<>();
  }
}
