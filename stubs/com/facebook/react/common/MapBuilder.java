// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react.common;

import java.util.HashMap;
import java.util.Map;

/** The map builder. */
public final class MapBuilder {
  private MapBuilder() {}

  public static <K, V> Map<K, V> newHashMap() {
    return new HashMap<>();
  }
}
