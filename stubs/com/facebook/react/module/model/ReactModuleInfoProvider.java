// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react.module.model;

import java.util.Map;

/** The module-info provider of a package. */
public interface ReactModuleInfoProvider {
  Map<String, ReactModuleInfo> getReactModuleInfos();
}
