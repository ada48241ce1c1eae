/*
 * Prints what SvgPackage exposes by name: its view manager names, one manager created by name, two
 * native modules looked up by name, and its module info table. The last two lookups use names
 * outside those lists, and whatever the package returns for them is printed.
 */
package start;

import android.content.Context;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.horcrux.svg.SvgPackage;

/** Loads the SVG package as React Native does and asks it for its managers and modules by name. */
final class SvgStart {
  private SvgStart() {}

  static void run(Context context) {
    HostStart.section("SvgPackage");
    ReactApplicationContext reactContext = new ReactApplicationContext(context);
    SvgPackage svg = new SvgPackage();
    System.out.println("view managers: " + svg.getViewManagerNames(reactContext));
    // The created manager's own getName is printed beside its class, so the lookup name and the
    // manager's name can be compared.
    ViewManager circle = svg.createViewManager(reactContext, "RNSVGCircle");
    System.out.println("createViewManager(RNSVGCircle) -> " + circle.getClass().getName() + " " + circle.getName());
    for (String name : new String[] {"RNSVGSvgViewModule", "RNSVGRenderableModule"}) {
      NativeModule module = svg.getModule(name, reactContext);
      System.out.println("getModule(" + name + ") -> " + module.getClass().getName());
    }
    System.out.println("module infos: " + svg.getReactModuleInfoProvider().getReactModuleInfos().values());
    System.out.println("createViewManager(RNSVGNoSuchView) -> " + svg.createViewManager(reactContext, "RNSVGNoSuchView"));
    System.out.println("getModule(NoSuchModule) -> " + svg.getModule("NoSuchModule", reactContext));
  }
}
