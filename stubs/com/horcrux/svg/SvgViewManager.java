// Stand-in for the SVG renderer of react-native-svg: only what SvgPackage creates.
package com.horcrux.svg;

import com.facebook.react.uimanager.ViewManager;

public class SvgViewManager extends ViewManager {
  @Override
  public String getName() {
    return "RNSVGSvgViewAndroid";
  }
}
