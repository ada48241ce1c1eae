// Stand-in for the SVG renderer of react-native-svg: only what SvgPackage creates.
package com.horcrux.svg;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.NativeModule;

@M4.a_2(name = "RNSVGRenderableModule")
public class RNSVGRenderableManager implements NativeModule {
  private final ReactApplicationContext reactContext;

  public RNSVGRenderableManager(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    return "RNSVGRenderableModule";
  }
}
