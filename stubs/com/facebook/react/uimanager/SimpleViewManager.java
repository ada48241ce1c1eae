// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react.uimanager;

import android.view.View;

/** A view manager for one kind of view; the host creates its views and drops them when JavaScript unmounts them. */
public abstract class SimpleViewManager<T extends View> extends ViewManager {
  protected abstract T createViewInstance(ThemedReactContext reactContext);

  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  public void onDropViewInstance(T view) {}
}
