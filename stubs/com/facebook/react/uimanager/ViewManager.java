// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.NativeModule;

/** A native module that creates one kind of view for JavaScript. */
public abstract class ViewManager implements NativeModule {}
