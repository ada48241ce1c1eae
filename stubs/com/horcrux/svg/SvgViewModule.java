// Stand-in for the SVG renderer of react-native-svg: only what SvgPackage creates.
package com.horcrux.svg;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "RNSVGSvgViewModule")
public class SvgViewModule implements NativeModule {
  private final ReactApplicationContext reactContext;

  public SvgViewModule(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNSVGSvgViewModule";
  }
}
