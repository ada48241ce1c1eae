// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import java.util.Collection;

public interface ViewManagerOnDemandReactPackage {
  Collection<String> getViewManagerNames(ReactApplicationContext reactContext);

  ViewManager createViewManager(ReactApplicationContext reactContext, String viewManagerName);
}
