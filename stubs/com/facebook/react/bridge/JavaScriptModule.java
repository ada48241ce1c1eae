// Stand-in for React Native (the host that loads the packages): only what this project calls.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
